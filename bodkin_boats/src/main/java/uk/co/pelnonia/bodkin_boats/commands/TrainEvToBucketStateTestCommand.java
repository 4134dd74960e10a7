/*
 * Registers a diagnostic command that copies the caller's boat into a VirtualBoat, computes the
 * TrainEvToBucket State for it and prints that state's fields between separator lines. Only
 * players can run it, and a player who is not riding a class_1690 gets just a "Not in a boat"
 * reply. No requires predicate is set, so any player may use it.
 */
package uk.co.pelnonia.bodkin_boats.commands;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1297;
import net.minecraft.class_1690;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import uk.co.pelnonia.bodkin_boats.ai.VirtualBoat;
import uk.co.pelnonia.bodkin_boats.ai.train_ev_to_bucket.State;
import uk.co.pelnonia.bodkin_boats.ai.train_ev_to_bucket.TrainEvToBucket;
import uk.co.pelnonia.bodkin_boats.mixin.BoatEntityAccess;

public class TrainEvToBucketStateTestCommand {
    public static void init(){
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            var argumentBuilder = class_2170.method_9247("train_ev_to_bucket_state_test_command")
                .executes(context -> {
                    if(!context.getSource().method_43737()){
                        context.getSource().method_9226(() -> class_2561.method_43470("Must be a player to use this command"), false);
                        return 0;
                    }

                    // The method_43737 check above has already turned away non-player sources, and
                    // the assert records that method_44023 returns a player here.
                    class_3222 player = context.getSource().method_44023();
                    assert player != null;
                    class_1297 vehicle = player.method_5854();

                    if(vehicle instanceof class_1690 boatEntity) {
                        // Position and velocity values are cast to float to fit VirtualBoat's
                        // fields, so large coordinates lose precision.
                        VirtualBoat virtualBoat = new VirtualBoat();
                        // Only two position components, method_23317 into x and method_23321 into
                        // y, and the matching velocity components, field_1352 and field_1350, are
                        // copied, together with yaw and yaw velocity.
                        virtualBoat.x = (float)boatEntity.method_23317();
                        virtualBoat.y = (float)boatEntity.method_23321();
                        virtualBoat.velX = (float)boatEntity.method_18798().field_1352;
                        virtualBoat.velY = (float)boatEntity.method_18798().field_1350;
                        virtualBoat.yaw = boatEntity.method_36454();
                        // The cast to BoatEntityAccess is needed to reach getYawVelocity; it
                        // throws ClassCastException at runtime if the boat's class does not
                        // implement that interface.
                        virtualBoat.velYaw = ((BoatEntityAccess) boatEntity).getYawVelocity();

                        // The State is computed from this snapshot, and each line below prints one
                        // of its accessors: distance and angle to the waypoint, then the three
                        // velocities.
                        State state = TrainEvToBucket.getStateOfVirtualBoat(virtualBoat);

                        // Each message is built in a supplier lambda; state is effectively final,
                        // which is what lets these lambdas capture it.
                        context.getSource().method_9226(() -> class_2561.method_43470("==========="), false);
                        context.getSource().method_9226(() -> class_2561.method_43470("Distance to waypoint: " + state.distanceToWaypoint()), false);
                        context.getSource().method_9226(() -> class_2561.method_43470("Angle to waypoint: " + state.angleToWaypoint()), false);
                        context.getSource().method_9226(() -> class_2561.method_43470("Vel X: " + state.velX()), false);
                        context.getSource().method_9226(() -> class_2561.method_43470("Vel Y: " + state.velY()), false);
                        context.getSource().method_9226(() -> class_2561.method_43470("Vel Yaw: " + state.velYaw()), false);
                        context.getSource().method_9226(() -> class_2561.method_43470("==========="), false);
                    }
                    else{
                        context.getSource().method_9226(() -> class_2561.method_43470("Not in a boat"), false);
                    }

                    return 0;
                });
            dispatcher.register(argumentBuilder);
        });
    }
}
