/*
 * Resolves boat contacts with dyn4j, one boat per call. Each method builds a fresh zero-gravity
 * World from the current entity states, runs one step, and reads the collision data.
 * getOnMovingPlatform reports which moving platform the boat overlaps near its top. doBoatPhysics
 * adds other boats and platforms as obstacles, pushes the boat out of overlaps, plays throttled
 * sounds and blends the stepped velocity back into the boat. lastCollision is the only state kept
 * between calls, and platforms are referred to by their index in
 * ClientMovingPlatformsHandler.movingPlatforms.
 */
package uk.co.pelnonia.bodkin_boats.physics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1657;
import net.minecraft.class_1690;
import net.minecraft.class_243;
import net.minecraft.class_3419;

import org.dyn4j.collision.CollisionItem;
import org.dyn4j.collision.CollisionPair;
import org.dyn4j.dynamics.BodyFixture;
import org.dyn4j.dynamics.ContinuousDetectionMode;
import org.dyn4j.geometry.Geometry;
import org.dyn4j.geometry.Vector2;
import org.dyn4j.world.World;
import org.dyn4j.world.WorldCollisionData;

import uk.co.pelnonia.bodkin_boats.BodkinBoats;
import uk.co.pelnonia.bodkin_boats.misc.Vec3dAndYaw;
import uk.co.pelnonia.bodkin_boats.mixin.BoatEntityAccess;
import uk.co.pelnonia.bodkin_boats.track.ClientMovingPlatformsHandler;
import uk.co.pelnonia.bodkin_boats.track.MovingPlatform;

public class BoatPhysics {

    /**
     * Maps the id from method_5628 to the TICK_TIME_STAMP of that boat's last penetrating contact.
     * doBoatPhysics reads it to space out collision sounds and writes it on every contact, and
     * entries are only ever overwritten.
     */
    public static Map<Integer, Long> lastCollision = new HashMap<>();

    public static void init() {
    }

    /**
     * Returns the platform whose rectangle overlaps the boat, counting only platforms whose top
     * lies near the boat's height; upCheck widens the window above the top. Returns empty at once
     * when method_8608 on the boat's world is false, and only reads the platform list otherwise.
     */
    public static Optional<MovingPlatform> getOnMovingPlatform(class_1690 boat, float upCheck) {
        if(!boat.method_37908().method_8608()){
            return Optional.empty();
        }

        // Only the boat and any platforms in the height window are added. Contacts that do not
        // involve the boat, such as two overlapping platforms, are skipped below.
        World<PhysicsBoat> physicsWorld = new World<>();

        // With gravity zeroed, the one step moves bodies only by the velocities they were given,
        // and continuous detection is applied to every body.
        physicsWorld.setGravity(0, 0);
        physicsWorld.getSettings().setContinuousDetectionMode(ContinuousDetectionMode.ALL);

        PhysicsBoat physicsBoat = new PhysicsBoat(
                boat.method_23317(),
                boat.method_23321(),
                Math.toRadians(boat.method_36454()),
                boat.method_18798().method_10216(),
                boat.method_18798().method_10215(),
                Math.toRadians(((BoatEntityAccess)boat).getYawVelocity()),
                false,
                -1,
                boat.method_5628(),
                boat.method_47885() == class_1690.class_1692.field_7725,
                boat.method_47885() == class_1690.class_1692.field_7729
        );

        physicsWorld.addBody(physicsBoat);

        // Starts at -1 and is raised before the height checks, so it equals the platform's list
        // position even when a platform is skipped; the lookup on return depends on this.
        int movingPlatformIndex = -1;
        for(MovingPlatform movingPlatform : ClientMovingPlatformsHandler.movingPlatforms) {
            movingPlatformIndex++;

            Vec3dAndYaw vec3dAndYaw = movingPlatform.getCurrentPosAndYaw(BodkinBoats.TICK_TIME_STAMP);

            // Keeps platforms whose top (centre plus sizeY / 2) lies between upCheck below the
            // boat and 0.5 above it. Example: centre 10, sizeY 2 and upCheck 0.2 give a top of 11,
            // so boats at heights 10.5 through 11.2 are tested.
            if(boat.method_19538().field_1351 > vec3dAndYaw.vec3d().field_1351 + movingPlatform.sizeY / 2.0 + upCheck) { continue; }
            if(boat.method_19538().field_1351 < vec3dAndYaw.vec3d().field_1351 + movingPlatform.sizeY / 2.0 - 0.5) { continue; }

            PhysicsBoat movingPlatformBody = new PhysicsBoat(
                    vec3dAndYaw.vec3d().field_1352,
                    vec3dAndYaw.vec3d().field_1350,
                    Math.toRadians(-vec3dAndYaw.yaw() % 360),
                    0,
                    0,
                    0,
                    true,
                    movingPlatformIndex,
                    -1,
                    false,
                    false
            );

            // The constructor's own fixtures are replaced by a sizeX by sizeZ rectangle with
            // density 100, friction 0 and restitution 0.4, and updateMass recomputes the mass from
            // that rectangle.
            movingPlatformBody.removeAllFixtures();
            movingPlatformBody.addFixture(Geometry.createRectangle(movingPlatform.sizeX, movingPlatform.sizeZ), 100, 0.0, 0.4);
            movingPlatformBody.updateMass();

            physicsWorld.addBody(movingPlatformBody);
        }

        physicsWorld.step(1);

        Iterator<?> it = physicsWorld.getCollisionDataIterator();
        while (it.hasNext()) {
            WorldCollisionData<PhysicsBoat> collisionData =  (WorldCollisionData<PhysicsBoat>) it.next();

            // Only pairs involving the boat with positive depth count, and the first one found is
            // returned. If two platforms overlap the boat, the iterator's order decides which one
            // is reported.
            if(collisionData.getPenetration().getDepth() > 0 && (collisionData.getBody1() == physicsBoat || collisionData.getBody2() == physicsBoat)) {
                if (collisionData.getBody1().movingPlatformIndex != -1) {
                    return Optional.of(ClientMovingPlatformsHandler.movingPlatforms.get(collisionData.getBody1().movingPlatformIndex));
                } else if (collisionData.getBody2().movingPlatformIndex != -1) {
                    return Optional.of(ClientMovingPlatformsHandler.movingPlatforms.get(collisionData.getBody2().movingPlatformIndex));
                }
            }
        }

        return Optional.empty();
    }

    /**
     * Advances the boat against its surroundings for one step. move01 scales how far overlaps push
     * the boat's position. vel01 sets how much of the stepped velocity replaces the current one: 0
     * keeps the current velocity and 1 takes the stepped one fully. Yaw velocity always blends
     * with a fixed 0.2.
     */
    public static void doBoatPhysics(class_1690 boat, class_1297 passenger, float move01, float vel01) {

        World<PhysicsBoat> physicsWorld = new World<>();

        physicsWorld.setGravity(0, 0);
        physicsWorld.getSettings().setContinuousDetectionMode(ContinuousDetectionMode.ALL);

        PhysicsBoat physicsBoat = new PhysicsBoat(
                boat.method_23317(),
                boat.method_23321(),
                Math.toRadians(boat.method_36454()),
                boat.method_18798().method_10216(),
                boat.method_18798().method_10215(),
                Math.toRadians(((BoatEntityAccess)boat).getYawVelocity()),
                false,
                -1,
                boat.method_5628(),
                boat.method_47885() == class_1690.class_1692.field_7725,
                boat.method_47885() == class_1690.class_1692.field_7729
        );

        physicsWorld.addBody(physicsBoat);

        // Other bodies are added only when the passenger is not a class_1309 carrying
        // GHOST_EFFECT. Otherwise the boat steps alone, no contacts are found, and only the
        // velocity blend below applies.
        if(!(passenger instanceof class_1309 livingEntity) || !livingEntity.method_6059(BodkinBoats.GHOST_EFFECT)) {

            // The filter admits only class_1690 entities, which is what makes the casts to
            // class_1690 below hold.
            List<class_1297> otherBoats = boat.method_37908().method_8333(
                    boat,
                    boat.method_5829().method_1009(15, -0.01f, 15),
                    (entity) -> (entity instanceof class_1690)
            );

            for (class_1297 otherBoat : otherBoats) {
                // Boats ridden by a class_1657 that has WARP_EFFECT or GHOST_EFFECT are left out
                // entirely, so this boat passes through them.
                if (otherBoat.method_5703((x) -> x instanceof class_1657) &&
                        otherBoat.method_31483() instanceof class_1657 otherBoatPlayerEntity &&
                        (
                                otherBoatPlayerEntity.method_6059(BodkinBoats.WARP_EFFECT) ||
                                        otherBoatPlayerEntity.method_6059(BodkinBoats.GHOST_EFFECT)
                        )
                ) {
                    continue;
                }

                // Other boats get true as the seventh argument, unlike the boat itself. Only
                // contacts touching the boat's own body are applied below.
                physicsWorld.addBody(new PhysicsBoat(
                        otherBoat.method_23317(),
                        otherBoat.method_23321(),
                        Math.toRadians(otherBoat.method_36454()),
                        otherBoat.method_18798().method_10216(),
                        otherBoat.method_18798().method_10215(),
                        Math.toRadians(((BoatEntityAccess)otherBoat).getYawVelocity()),
                        true,
                        -1,
                        otherBoat.method_5628(),
                        ((class_1690) otherBoat).method_47885() == class_1690.class_1692.field_7725,
                        ((class_1690) otherBoat).method_47885() == class_1690.class_1692.field_7729
                ));

                // fast boats also get trailing bodies so collisions are not skipped
                if (otherBoat.method_18798().method_1027() > 1) {
                    // The copies sit 0.3 and 0.6 of one velocity step behind, with the same
                    // velocity and id. Example: a boat at 100 with velocity 2 on that axis gets
                    // copies at 99.4 and 98.8, filling the gap its jump would leave.
                    physicsWorld.addBody(new PhysicsBoat(
                            otherBoat.method_23317() + otherBoat.method_18798().method_10216() * -0.3,
                            otherBoat.method_23321() + otherBoat.method_18798().method_10215() * -0.3,
                            Math.toRadians(otherBoat.method_36454()),
                            otherBoat.method_18798().method_10216(),
                            otherBoat.method_18798().method_10215(),
                            Math.toRadians(((BoatEntityAccess) otherBoat).getYawVelocity()),
                            true,
                            -1,
                            otherBoat.method_5628(),
                            ((class_1690) otherBoat).method_47885() == class_1690.class_1692.field_7725,
                            ((class_1690) otherBoat).method_47885() == class_1690.class_1692.field_7729
                    ));

                    physicsWorld.addBody(new PhysicsBoat(
                            otherBoat.method_23317() + otherBoat.method_18798().method_10216() * -0.6,
                            otherBoat.method_23321() + otherBoat.method_18798().method_10215() * -0.6,
                            Math.toRadians(otherBoat.method_36454()),
                            otherBoat.method_18798().method_10216(),
                            otherBoat.method_18798().method_10215(),
                            Math.toRadians(((BoatEntityAccess) otherBoat).getYawVelocity()),
                            true,
                            -1,
                            otherBoat.method_5628(),
                            ((class_1690) otherBoat).method_47885() == class_1690.class_1692.field_7725,
                            ((class_1690) otherBoat).method_47885() == class_1690.class_1692.field_7729
                    ));
                }
            }

            int movingPlatformIndex = -1;
            // Platforms are added only when method_8608 is true, the same test that
            // getOnMovingPlatform starts with.
            if (boat.method_37908().method_8608()) {
                for (MovingPlatform movingPlatform : ClientMovingPlatformsHandler.movingPlatforms) {
                    movingPlatformIndex++;

                    Vec3dAndYaw vec3dAndYaw = movingPlatform.getCurrentPosAndYaw(BodkinBoats.TICK_TIME_STAMP);
                    // Samples the platform 150 time-stamp units ahead (1000 / 20 * 3). The
                    // difference between the two samples becomes the platform body's velocity and
                    // angular velocity for the step.
                    Vec3dAndYaw nextVec3dAndYaw = movingPlatform.getCurrentPosAndYaw(BodkinBoats.TICK_TIME_STAMP + (long) (1000.0 / 20.0 * 3.0));

                    // This window is the reverse of getOnMovingPlatform's: a platform is an
                    // obstacle when the boat is between its bottom and 0.5 below its top. Example:
                    // centre 10 and sizeY 2 give heights 9 through 10.5. 10.5 is also the lowest
                    // height getOnMovingPlatform accepts, so boats above it are treated as riding
                    // the platform rather than hitting it.
                    if (boat.method_19538().field_1351 > vec3dAndYaw.vec3d().field_1351 + movingPlatform.sizeY / 2.0 - 0.5) {
                        continue;
                    }
                    if (boat.method_19538().field_1351 < vec3dAndYaw.vec3d().field_1351 - movingPlatform.sizeY / 2.0) {
                        continue;
                    }

                    PhysicsBoat movingPlatformBody = new PhysicsBoat(
                            vec3dAndYaw.vec3d().field_1352,
                            vec3dAndYaw.vec3d().field_1350,
                            Math.toRadians(-vec3dAndYaw.yaw() % 360),
                            nextVec3dAndYaw.vec3d().field_1352 - vec3dAndYaw.vec3d().field_1352,
                            nextVec3dAndYaw.vec3d().field_1350 - vec3dAndYaw.vec3d().field_1350,
                            Math.toRadians(nextVec3dAndYaw.yaw() - vec3dAndYaw.yaw()),
                            true,
                            movingPlatformIndex,
                            -1,
                            false,
                            false
                    );

                    movingPlatformBody.removeAllFixtures();
                    movingPlatformBody.addFixture(Geometry.createRectangle(movingPlatform.sizeX, movingPlatform.sizeZ), 100, 0.0, 0.4);
                    movingPlatformBody.updateMass();

                    physicsWorld.addBody(movingPlatformBody);
                }
            }
        }

        physicsWorld.step(1);

        Iterator<?> it = physicsWorld.getCollisionDataIterator();
        while (it.hasNext()) {
            WorldCollisionData<PhysicsBoat> collisionData =  (WorldCollisionData<PhysicsBoat>) it.next();

            CollisionPair<CollisionItem<PhysicsBoat, BodyFixture>> collisionPair = collisionData.getPair();

            PhysicsBoat bodyA = collisionPair.getFirst().getBody();
            PhysicsBoat bodyB = collisionPair.getSecond().getBody();

            // The iterator is untyped, hence the cast above. Pairs without the boat are skipped,
            // which drops contacts among other boats, trailing copies and platforms.
            if(bodyA != physicsBoat && bodyB != physicsBoat) {
                continue;
            }

            double depth = collisionData.getPenetration().getDepth();

            // Pairs without positive depth neither move the boat nor refresh lastCollision.
            if(depth <= 0) {
                continue;
            }

            // The boat is moved along the normal away from the other body, by depth times move01.
            // With move01 at 0, the boat is not moved by collisions at all.
            Vector2 move = collisionData.getPenetration().getNormal().product(bodyA == physicsBoat ? depth : -depth);

            boat.method_5784(class_1313.field_6308, new class_243(
                    -move.x * move01,
                    0,
                    -move.y * move01)
            );

            // Read after the push, using the same method_1027 call as the trailing-copy threshold
            // above.
            double collisionSpeed = boat.method_18798().method_1027();

            // A sound plays only if the stored stamp is more than 100 units older than now.
            // Because every contact refreshes the stamp, steady scraping stays silent. Example:
            // after contacts at 1000 and 1050, the next sound needs a contact after 1150.
            if(lastCollision.getOrDefault(boat.method_5628(), 0L) < BodkinBoats.TICK_TIME_STAMP - 100) {
                // The large sound needs collisionSpeed above 0.2 and depth above 0.1 and plays at
                // pitch 0.5. Otherwise, a speed above 0.02 gives the small sound at pitch 0.7.
                // Slower contacts play nothing but still refresh the stamp.
                if (collisionSpeed > 0.2F && depth > 0.1F) {
                    boat.method_37908().method_8486(
                            boat.method_23317(),
                            boat.method_23318(),
                            boat.method_23321(),
                            BodkinBoats.LARGE_COLLISION_SOUND,
                            class_3419.field_15254,
                            1F,
                            0.5F,
                            true
                    );
                } else if (collisionSpeed > 0.02F) {
                    boat.method_37908().method_8486(
                            boat.method_23317(),
                            boat.method_23318(),
                            boat.method_23321(),
                            BodkinBoats.SMALL_COLLISION_SOUND,
                            class_3419.field_15254,
                            1F,
                            0.7F,
                            true
                    );
                }
            }
            lastCollision.put(boat.method_5628(), BodkinBoats.TICK_TIME_STAMP);
        }

        Vector2 newVel = physicsBoat.getLinearVelocity();
        physicsBoat.getChangeInPosition();

        // Each horizontal component moves toward the stepped value by vel01, and the middle
        // component is kept. Example: current 0.4, stepped 0.2 and vel01 0.25 give 0.35.
        double velX = BoatPhysics.linearInterpolation(boat.method_18798().field_1352, newVel.x, vel01);
        double velZ = BoatPhysics.linearInterpolation(boat.method_18798().field_1350, newVel.y, vel01);

        boat.method_18800(velX, boat.method_18798().field_1351, velZ);

        ((BoatEntityAccess)boat).setYawVelocity((float) BoatPhysics.linearInterpolation(((BoatEntityAccess)boat).getYawVelocity(), Math.toDegrees(physicsBoat.getAngularVelocity()), 0.2F));
    }

    /**
     * Returns a at f = 0 and b at f = 1, and extrapolates outside that range. Example: a 1, b 3
     * and f 1.5 give 4.
     */
    static double linearInterpolation(double a, double b, double f)
    {
        return a * (1.0 - f) + b * f;
    }
}
