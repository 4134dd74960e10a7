/*
 * Resolves boat-against-boat contact for one boat by running a throwaway, zero-gravity dyn4j
 * simulation on each call. doBoatPhysics copies this boat and the boat entities found near it into
 * a fresh World as rectangular bodies and steps it once. It then pushes the real boat out of each
 * overlap it is part of and plays a collision sound, rate-limited per entity id through the shared
 * lastCollision map. Finally the boat's horizontal velocity is blended toward the simulated one by
 * vel01, and its yaw velocity is replaced by the simulated angular velocity. Dyn4j's 2D x and y
 * stand for the entity's x and z.
 */
package uk.co.pelnonia.bodkin_boats.physics;

import java.time.Instant;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1313;
import net.minecraft.class_1690;
import net.minecraft.class_243;
import net.minecraft.class_3419;

import org.dyn4j.collision.CollisionItem;
import org.dyn4j.collision.CollisionPair;
import org.dyn4j.dynamics.BodyFixture;
import org.dyn4j.geometry.Vector2;
import org.dyn4j.world.World;
import org.dyn4j.world.WorldCollisionData;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.mixin.BoatEntityAccess;

public class BoatPhysics {
    /**
     * Maps entity id to the wall-clock millisecond of its latest penetrating contact; static, so
     * every boat shares it. Each contact refreshes the time even when no sound plays, so contacts
     * arriving less than 100 ms apart stay silent after the first.
     */
    public static Map<Integer, Long> lastCollision = new HashMap<>();

    public static void init(){}

    public static void doBoatPhysics(class_1690 boat, float move01, float vel01){
        // A new world per call means no body or contact state carries over between calls;
        // velocities and yaw rate are copied in from the entities instead.
        World<PhysicsBoat> world = new World<>();
        world.setGravity(0, 0);

        PhysicsBoat physicsBoat = new PhysicsBoat(
                boat.method_23317(),
                boat.method_23321(),
                Math.toRadians(boat.method_36454()),
                boat.method_18798().method_10216(),
                boat.method_18798().method_10215(),
                Math.toRadians(((BoatEntityAccess)boat).getYawVelocity()),
                false
        );

        world.addBody(physicsBoat);

        // Finds boat-class entities other than this one inside a box derived from this boat's
        // bounds with method_1009(5, -0.01f, 40).
        List<class_1297> otherBoats = boat.method_37908().method_8333(
                boat,
                boat.method_5829().method_1009(5, -0.01f, 40),
                x -> x instanceof class_1690
        );
        // Neighbours are full dynamic bodies, so they also move during the step, but only this
        // boat's results are read back; the true flag changes nothing in PhysicsBoat because both
        // friction branches are 0.
        for(class_1297 otherBoat : otherBoats){
            world.addBody(
                new PhysicsBoat(
                    otherBoat.method_23317(),
                    otherBoat.method_23321(),
                    Math.toRadians(otherBoat.method_36454()),
                    otherBoat.method_18798().method_10216(),
                    otherBoat.method_18798().method_10215(),
                    Math.toRadians(((BoatEntityAccess)otherBoat).getYawVelocity()),
                    true
                )
            );
        }

        // One step of one time unit; with gravity and damping off, velocity changes come only from
        // contact resolution.
        world.step(1);

        for (Iterator<?> it = world.getCollisionDataIterator(); it.hasNext();) {
            WorldCollisionData<PhysicsBoat> collisionData = (WorldCollisionData<PhysicsBoat>) it.next();

            CollisionPair<CollisionItem<PhysicsBoat, BodyFixture>> collisionPair = collisionData.getPair();

            PhysicsBoat bodyA = collisionPair.getFirst().getBody();
            PhysicsBoat bodyB = collisionPair.getSecond().getBody();

            // Contacts between two neighbours are skipped; only this boat's overlaps move it.
            if(bodyA != physicsBoat && bodyB != physicsBoat){
                continue;
            }

            double depth = collisionData.getPenetration().getDepth();

            // Touching without overlap gives neither a push nor a sound.
            if(depth <= 0){
                continue;
            }

            // The push is the negated normal times depth (the normal itself when this boat is the
            // second body), scaled by move01. For example, depth
            // 0.3, normal (1, 0) and move01 0.5 shift x by -0.15.
            Vector2 move = collisionData.getPenetration().getNormal().product(bodyA == physicsBoat ? depth : -depth);

            boat.method_5784(
                class_1313.field_6310,
                new class_243(
                    -move.x * move01,
                    0,
                    -move.y * move01
                )
            );

            // This velocity is read after the push. The large sound needs both this value above
            // 0.2 and depth above 0.1, so a fast boat with depth 0.05 only gets the small sound.
            double collisionSpeed = boat.method_18798().method_1027();
            long now = Instant.now().toEpochMilli();
            if(
                lastCollision.getOrDefault(boat.method_5628(), 0L) < now - 100
            ){
                if(
                    collisionSpeed > 0.2f && depth > 0.1f
                ) {
                    boat.method_37908().method_8486(
                        boat.method_23317(),
                        boat.method_23318(),
                        boat.method_23321(),
                        BodkinBoats.LARGE_COLLISION_SOUND,
                        class_3419.field_15254,
                        1f,
                        0.5f,
                        true
                    );
                }
                else if(collisionSpeed > 0.02f){
                    boat.method_37908().method_8486(
                        boat.method_23317(),
                        boat.method_23318(),
                        boat.method_23321(),
                        BodkinBoats.SMALL_COLLISION_SOUND,
                        class_3419.field_15254,
                        1f,
                        0.7f,
                        true
                    );
                }
            }

            lastCollision.put(boat.method_5628(), now);
        }

        Vector2 newVel = physicsBoat.getLinearVelocity();
        Vector2 newPosChange = physicsBoat.getChangeInPosition();

        // vel01 sets how much of the simulated velocity is kept: old 0.4, simulated 0.2 and vel01
        // 0.25 give 0.4*0.75 + 0.2*0.25 = 0.35. Dyn4j y maps back to entity z, and the vertical
        // component is left unchanged.
        double velX = linearInterpolation(boat.method_18798().field_1352, newVel.x, vel01);
        double velZ = linearInterpolation(boat.method_18798().field_1350, newVel.y, vel01);

        boat.method_18800(velX, boat.method_18798().field_1351, velZ);

        ((BoatEntityAccess)boat).setYawVelocity((float) Math.toDegrees((float) physicsBoat.getAngularVelocity()));
    }

    /**
     * Returns a at f = 0 and b at f = 1; an f outside 0..1 extrapolates.
     */
    static double linearInterpolation(double a, double b, double f){
        return a * (1 - f) + b * f;
    }
}
