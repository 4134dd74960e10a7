/*
 * Get and set accessors for a stored player-owner UUID.
 */
package uk.co.pelnonia.bodkin_boats.entities.vex;

import java.util.UUID;

public interface VexCustomFieldsInterface {
	UUID bodkinBoats$getPlayerOwner();
	void bodkinBoats$setPlayerOwner(UUID playerOwner);
}
