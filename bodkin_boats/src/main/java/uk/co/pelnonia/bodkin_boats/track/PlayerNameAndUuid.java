/*
 * Pairs a player's name with a UUID in package-private fields.
 */
package uk.co.pelnonia.bodkin_boats.track;

import java.util.UUID;

public class PlayerNameAndUuid {
    String name;
    UUID uuid;
}
