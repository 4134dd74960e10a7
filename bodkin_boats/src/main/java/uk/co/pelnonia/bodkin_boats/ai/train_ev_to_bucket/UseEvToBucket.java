/*
 * Steers a real boat entity toward a waypoint using the bucket table that training saved.
 * getStateOfBoat builds the same State as the simulated boat's, measured from the entity's
 * position, heading and velocity to an arbitrary waypoint. getAction maps that State to a bucket
 * and returns the stored action, with fixed actions when the boat spins fast or no entry exists.
 * BUCKETS loads once, when the class is initialised.
 */
package uk.co.pelnonia.bodkin_boats.ai.train_ev_to_bucket;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.minecraft.class_1690;
import net.minecraft.class_243;

import uk.co.pelnonia.bodkin_boats.mixin.BoatEntityAccess;

public class UseEvToBucket {

    private static final Gson GSON = new Gson();

    /**
     * Null when the file is missing or cannot be read; getAction then returns plain forward unless
     * the boat spins fast.
     */
    public static final BucketValue[] BUCKETS = loadTrainingData();

    /**
     * Mirrors getStateOfVirtualBoat with the waypoint no longer at the origin: offsets are
     * waypoint minus boat in the same two components as position, and the entity's velocity in
     * those components is turned into the boat's frame. The accessor's yaw velocity is treated as
     * degrees and converted to radians, as training expects.
     */
    public static State getStateOfBoat(class_1690 boatEntity, class_243 waypoint){

        double rotationRadians = Math.toRadians(boatEntity.method_36454());
        double fx = Math.cos(rotationRadians);
        double fy = Math.sin(rotationRadians);

        // Compute length between boat & waypoint
        double length = Math.hypot(
                waypoint.field_1352 - boatEntity.method_23317(),
                waypoint.field_1350 - boatEntity.method_23321()
        );

        float angleToWaypoint = 0f;
        if (length > 0) {
            // Waypoint - boat position
            double dx = (waypoint.field_1352 - boatEntity.method_23317());
            double dy = (waypoint.field_1350 - boatEntity.method_23321());

            // Normalize
            dx /= length;
            dy /= length;

            // Dot product
            double dot = fx * dx + fy * dy;
            // Cross product (z)
            double cross = fx * dy - fy * dx;

            angleToWaypoint = (float) Math.atan2(cross, dot);
			/*
				Make the angle so that straight ahead = 0 degrees
			 */
            angleToWaypoint -= (float) (Math.PI / 2f);


			/*
				WRAP ANGLE TO FIT -PI to PI
			 */
            while (angleToWaypoint < -Math.PI) angleToWaypoint += (float) (Math.PI * 2f);
            while (angleToWaypoint > Math.PI) angleToWaypoint -= (float) (Math.PI * 2f);
        }

        double cos = Math.cos(-rotationRadians);
        double sin = Math.sin(-rotationRadians);

        class_243 velocity = boatEntity.method_18798();
        float localVelX = (float) ((velocity.field_1352) * cos - (velocity.field_1350) * sin);
        float localVelY = (float) ((velocity.field_1352) * sin + (velocity.field_1350) * cos);

        return new State(
                (float) length,
                angleToWaypoint,
                localVelX,
                localVelY,
                (float) Math.toRadians(((BoatEntityAccess)boatEntity).getYawVelocity())
        );

    }

    /**
     * Returns {forward, back, left, right}, the order the stored actions use. A velYaw magnitude
     * above 2 radians overrides the table with forward, back and the turn key the code pairs with
     * that sign.
     */
    public static boolean[] getAction(class_1690 boatEntity, class_243 waypoint){
        State state = getStateOfBoat(boatEntity, waypoint);

        if(state.velYaw() > 2f){
            return new boolean[]{true, true, true, false};
        }
        if(state.velYaw() < -2f){
            return new boolean[]{true, true, false, true};
        }


        int bucketIndex = BucketHelper.getBucketIndexForState(state);

        // No table, an index past its end, or a bucket training never filled all give plain
        // forward.
        if(BUCKETS == null || bucketIndex >= BUCKETS.length || BUCKETS[bucketIndex] == null){
            return new boolean[]{true, false, false, false};
        }

        return BUCKETS[bucketIndex].action();
    }

    public static BucketValue[] loadTrainingData(){
        Path relative = Paths.get("train_ev_to_bucket_data");
        String absolutePath = relative.toAbsolutePath().toString();

        File folder = new File(absolutePath);

        // Only this one fixed file name in train_ev_to_bucket_data is read.
        File file = new File(folder, "2025-08-13_21.10.51.json");

        if (!file.exists()) return null;

        try (FileReader reader = new FileReader(file)) {
            Type type = new TypeToken<BucketValue[]>() {}.getType();
            return GSON.fromJson(reader, type);
        } catch (IOException | JsonParseException e) {
            System.err.println("Error reading file: " + file.getAbsolutePath());
            e.printStackTrace();
        }

        return null;
    }

}
