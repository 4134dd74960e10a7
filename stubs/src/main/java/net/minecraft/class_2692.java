// Stand-in for the game's passengers packet (class_2692, EntityPassengersSetS2CPacket): a vehicle id and its passengers' ids.
package net.minecraft;

public record class_2692(int vehicleId, int[] passengerIds) implements class_2596<Object> {
}
