/*
 * Static helpers are called with a class_1690 object and its BoatEntityAccess view to decide which
 * side controls it and to run its per-tick update. controllingAsClient and controllingAsServer are
 * combined in getGravity, onTick and setInputs. The controlling side moves the object, applies
 * launch-pad lift and sends BodkinBoatPayload packets. The other side only adds method_18798 to
 * its position. onTick reads RACE_STATE and shares work with client code through the static flags
 * BodkinBoatsClient.TO_SPIN_OUT and TO_PLAY_LAUNCH_PAD_SOUND.
 */
package uk.co.pelnonia.bodkin_boats;

import java.util.Optional;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1313;
import net.minecraft.class_1657;
import net.minecraft.class_1690;
import net.minecraft.class_310;
import net.minecraft.class_3222;

import uk.co.pelnonia.bodkin_boats.mixin.BoatEntityAccess;
import uk.co.pelnonia.bodkin_boats.network.BodkinBoatPayload;
import uk.co.pelnonia.bodkin_boats.physics.BoatPhysics;
import uk.co.pelnonia.bodkin_boats.track.ClientCheckpointTracker;
import uk.co.pelnonia.bodkin_boats.track.ClientEquippedPowerUpHandler;
import uk.co.pelnonia.bodkin_boats.track.ClientPowerUpCollectableTracker;

public class BodkinBoat {
    /**
     * True only when method_8608 is true, client.field_1724 is non-null, the passenger is a
     * class_1657, and its method_5628 value equals that of field_1724. A null passenger fails the
     * instanceof test, so the result is false.
     */
    static boolean controllingAsClient(class_1690 thisObject, class_1297 passenger) {
        // Returning early skips class_310.method_1551 when method_8608 is false, so the same check
        // in the return expression below is always true.
        if(!thisObject.method_37908().method_8608()){
            return false;
        }

        class_310 client = class_310.method_1551();

        return
            thisObject.method_37908().method_8608()
            && client.field_1724 != null
            && (passenger instanceof class_1657)
            && passenger.method_5628() == client.field_1724.method_5628()
        ;
    }

    /**
     * True when method_8608 is false, method_5682 is non-null and method_5782 is false. Unlike
     * controllingAsClient, it does not look at which passenger is aboard.
     */
    static boolean controllingAsServer(class_1690 thisObject){
        return
            !thisObject.method_37908().method_8608()
            && thisObject.method_5682() != null
            && !thisObject.method_5782()
        ;
    }

    /**
     * Returns Optional.of(0.0) only when neither side controls. It returns an empty Optional
     * whenever either check holds.
     */
    public static Optional<Double> getGravity(class_1690 thisObject){
        class_1297 passenger = thisObject.method_31483();
        boolean controllingAsClient = BodkinBoat.controllingAsClient(thisObject, passenger);
        boolean controllingAsServer = BodkinBoat.controllingAsServer(thisObject);
        boolean controlling = controllingAsClient || controllingAsServer;

        if(!controlling){
            return Optional.of(0.0);
        }
        else{
            return Optional.empty();
        }
    }

    public static void onTick(class_1690 thisObject, BoatEntityAccess boatEntityAccess){
        class_1297 passenger = thisObject.method_31483();
        // Copying getLocation into lastLocation before invokeCheckLocation overwrites it keeps
        // lastLocation one tick behind location.
        boatEntityAccess.setLastLocation(boatEntityAccess.getLocation());
        boatEntityAccess.setLocation(boatEntityAccess.invokeCheckLocation());

        // Boats without passengers are removed while a race state is active
        if(
            !thisObject.method_37908().method_8608() &&
            BodkinBoats.RACE_STATE != -1 &&
                BodkinBoats.RACE_STATE != 4
                && !thisObject.method_5782()
        ){
            thisObject.method_5768();
        }
        boolean controllingAsClient = BodkinBoat.controllingAsClient(thisObject, passenger);
        boolean controllingAsServer = BodkinBoat.controllingAsServer(thisObject);
        boolean controlling = controllingAsClient || controllingAsServer;

        // Physics, invokeUpdateVelocity and invokeUpdatePaddles run on every side, whether or not
        // it controls.
        BoatPhysics.doBoatPhysics(thisObject, 1.0f, 1.0f);
        boatEntityAccess.invokeUpdateVelocity();
        boatEntityAccess.invokeUpdatePaddles();

        if(controlling){
            thisObject.method_5784(class_1313.field_6305, thisObject.method_18798());
            if(BodkinBoats.getAboveLaunchPadBlock(thisObject)){
                // Only the y component is replaced, with 1.0; x and z keep their current values.
                thisObject.method_18800(thisObject.method_18798().field_1352, 1.0, thisObject.method_18798().field_1350);
                if(controllingAsClient){
                    // Only the client sets the sound flag; a controlling server applies the lift
                    // without it.
                    BodkinBoatsClient.TO_PLAY_LAUNCH_PAD_SOUND = true;
                }
            }
        }

        if(controllingAsClient){
            if(BodkinBoatsClient.TO_SPIN_OUT){
                // Each component is scaled or raised by 0.4: a velocity of (1.0, 0.0, 0.5) becomes
                // (0.4, 0.4, 0.2), and yaw velocity also gains 20. Clearing the flag afterwards
                // limits this to one application each time it is set.
                thisObject.method_18800(
                    thisObject.method_18798().field_1352 * 0.4f,
                    thisObject.method_18798().field_1351 + 0.4f,
                    thisObject.method_18798().field_1350 * 0.4f
                );
                boatEntityAccess.setYawVelocity(boatEntityAccess.getYawVelocity() + 20.0F);

                BodkinBoatsClient.TO_SPIN_OUT = false;
            }

            ClientCheckpointTracker.doCheckpointChecking(thisObject);
            ClientPowerUpCollectableTracker.doCollectableChecking(thisObject);
            ClientEquippedPowerUpHandler.tick(thisObject);

            // While controlling as client, a packet goes out every tick, but only when canSend
            // accepts the payload id.
            if(ClientPlayNetworking.canSend(BodkinBoatPayload.PACKET_ID)){
                ClientPlayNetworking.send(BodkinBoatPayload.getBbPacket(thisObject, boatEntityAccess));
            }
        }
        if(!controlling){
            // The non-controlling side just adds velocity to position: (10, 64, 5) plus (0.5, 0,
            // -0.2) gives (10.5, 64, 4.8).
            thisObject.method_5814(
                thisObject.method_23317() + thisObject.method_18798().field_1352,
                thisObject.method_23318() + thisObject.method_18798().field_1351,
                thisObject.method_23321() + thisObject.method_18798().field_1350
            );
        }
        if(controllingAsServer){
            // Only the controlling server adds getYawVelocity to method_36454 here.
            thisObject.method_36456(thisObject.method_36454() + boatEntityAccess.getYawVelocity());

            // Each player from method_14571 that can receive the payload id gets its own packet
            // built from the current state.
            for (class_3222 serverPlayerEntity : thisObject.method_5682().method_3760().method_14571()) {
                if(ServerPlayNetworking.canSend(serverPlayerEntity, BodkinBoatPayload.PACKET_ID)){
                    ServerPlayNetworking.send(serverPlayerEntity, BodkinBoatPayload.getBbPacket(thisObject, boatEntityAccess));
                }
            }
        }

        // && binds tighter than ||, so this reads (server side && method_54294 > 0) ||
        // method_54295 > 0. The method_54295 test therefore resets both values on any side.
        if(!thisObject.method_37908().method_8608() && thisObject.method_54294() > 0.0f || thisObject.method_54295() > 0){
            thisObject.method_54297(0.0f);
            thisObject.method_54299(0);
        }
    }

    /**
     * Returns true when it has written the four pressing flags itself and false when it leaves
     * them alone. On the client with BodkinBoatsClient.RACE_STATE of -1 or 0, it swaps forward
     * with back and left with right only for the controlling client whose class_1657 rider has
     * field_5908, and otherwise returns false. Every other case, including every server call,
     * clears all four flags and returns true.
     */
    public static boolean setInputs(class_1690 thisObject, boolean pressingLeft, boolean pressingRight, boolean pressingForward, boolean pressingBack){
        boolean client = thisObject.method_37908().method_8608();

        if(client && (BodkinBoatsClient.RACE_STATE == -1 || BodkinBoatsClient.RACE_STATE == 0)){
            class_1297 passenger = thisObject.method_31483();
            boolean controllingAsClient = BodkinBoat.controllingAsClient(thisObject, passenger);
            // The status effect swaps the controls of the rider
            if (
                controllingAsClient &&
                thisObject.method_31483() != null &&
                (thisObject.method_31483() instanceof class_1657)
                && ((class_1657) thisObject.method_31483()).method_6059(class_1294.field_5908)
            ){
                ((BoatEntityAccess)thisObject).setPressingForward(pressingBack);
                ((BoatEntityAccess)thisObject).setPressingBack(pressingForward);
                ((BoatEntityAccess)thisObject).setPressingLeft(pressingRight);
                ((BoatEntityAccess)thisObject).setPressingRight(pressingLeft);

                return true;
            }
            else{
                return false;
            }
        }
        else{
            ((BoatEntityAccess)thisObject).setPressingForward(false);
            ((BoatEntityAccess)thisObject).setPressingBack(false);
            ((BoatEntityAccess)thisObject).setPressingLeft(false);
            ((BoatEntityAccess)thisObject).setPressingRight(false);

            // For example, a client call with RACE_STATE 2 arrives here, clears all four flags and
            // returns true.
            return true;
        }

    }
}
