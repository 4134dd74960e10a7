// Stand-in for the game's vehicle move packet (class_2833, VehicleMoveC2SPacket): the vehicle's position and rotation.
package net.minecraft;

public record class_2833(double method_12279, double method_12280, double method_12276, float method_12281, float method_12277)
        implements class_2596<class_3244> {
}
