/*
 * Pairs a BodkinBoatPayload with a long diff value.
 */
package uk.co.pelnonia.bodkin_boats.network;

public record BodkinBoatPayloadAndDif(BodkinBoatPayload bodkinBoatPayload, long diff) {
}
