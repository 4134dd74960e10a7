/*
 * Maps a continuous State onto a single integer index by bucketing each of its five values and
 * combining the bucket numbers in mixed radix, and maps an index back to a representative State
 * using bucket midpoints. getBucket scans a table and returns the first range that holds the
 * value; since bounds are inclusive and neighbours share edges, a boundary value goes to the
 * earlier bucket. TOTAL_BUCKETS gives the size of the index space.
 */
package uk.co.pelnonia.bodkin_boats.ai.train_ev_to_bucket;

public class BucketHelper
{
    /**
     * Six ranges; 8 goes to index 0 and 1.5 to index 4 because the first match wins; negative
     * distances match nothing and throw.
     */
    public static Bucket[] DISTANCE_BUCKETS = new Bucket[]{
        Bucket.of(8, Float.MAX_VALUE),
        Bucket.of(5, 8),
        Bucket.of(3, 5),
        Bucket.of(2, 3),
        Bucket.of(1.5f, 2),
        Bucket.of(0, 1.5f),
    };

    /**
     * Paired negative and positive ranges in steps of π/5, with open ends past ±0.8π; 0 falls in
     * index 0.
     */
    public static Bucket[] ANGLE_BUCKETS = new Bucket[]{
        Bucket.of((float) -Math.PI / 5f, 0),
        Bucket.of((float) Math.PI / 5f, 0),
        Bucket.of((float) -Math.PI / 2.5f, (float) -Math.PI / 5f),
        Bucket.of((float) +Math.PI / 2.5f, (float) +Math.PI / 5f),
        Bucket.of((float) -0.6f * (float) Math.PI, (float) -Math.PI / 2.5f),
        Bucket.of((float) 0.6f * (float) Math.PI, (float) +Math.PI / 2.5f),
        Bucket.of((float) -0.8f * (float) Math.PI, (float) -0.6f * (float) Math.PI),
        Bucket.of((float) 0.8f * (float) Math.PI, (float) 0.6f * (float) Math.PI),
        Bucket.of(-Float.MAX_VALUE, (float) -0.8f * (float) Math.PI),
        Bucket.of((float) Float.MAX_VALUE, (float) 0.8f * (float) Math.PI),
    };

    /**
     * Twenty ranges in sign pairs; zero matches the first one, since -0.0f equals 0.0f in float
     * comparison.
     */
    public static Bucket[] VELOCITY_BUCKETS = new Bucket[]{
        Bucket.of(-0.25f, -0.0f),
        Bucket.of(0.25f, 0),
        
        Bucket.of(-0.5f, -0.25f),
        Bucket.of(+0.5f, +0.25f),
        
        Bucket.of(-0.75f, -0.5f),
        Bucket.of(+0.75f, +0.5f),
        
        Bucket.of(-1, -0.75f),
        Bucket.of(+1, +0.75f),
        
        Bucket.of(-1.5f, -1),
        Bucket.of(+1.5f, +1),
        
        Bucket.of(-2, -1.5f),
        Bucket.of(+2, +1.5f),
        
        Bucket.of(-3, -2),
        Bucket.of(+3, +2),
        
        Bucket.of(-4, -3),
        Bucket.of(+4, +3),
        
        Bucket.of(-6, -4),
        Bucket.of(+6, +4),
        
        Bucket.of(-Float.MAX_VALUE, -6),
        Bucket.of(Float.MAX_VALUE, +6),
    };

    /**
     * Paired ranges in steps of π/20, with open ends beyond ±π/5.
     */
    public static Bucket[] ANGLE_VELOCITY_BUCKETS = new Bucket[]{
        Bucket.of((float) -Math.PI / 20f, 0),
        Bucket.of((float) Math.PI / 20f, 0),
        Bucket.of((float) -Math.PI / 10f, (float) -Math.PI / 20f),
        Bucket.of((float) Math.PI / 10f, (float) Math.PI / 20f),
        Bucket.of((float) -3f * (float) Math.PI / 20f, (float) -Math.PI / 10f),
        Bucket.of((float) 3f * (float) Math.PI / 20f, (float) Math.PI / 10f),
        Bucket.of((float) -Math.PI / 5f, (float) -3f * (float) Math.PI / 20f),
        Bucket.of((float) Math.PI / 5f, (float) 3f * (float) Math.PI / 20f),
        Bucket.of(-Float.MAX_VALUE, (float) -Math.PI / 5f),
        Bucket.of((float) Float.MAX_VALUE, (float) Math.PI / 5f),
    };

    /**
     * Linear scan in table order; NaN fails every comparison and always reaches the exception.
     */
    public static int getBucket(Bucket[] buckets, float value)
    {
        for(int i = 0; i < buckets.length; i++)
        {
            if(buckets[i].inBucket(value))
            {
                return i;
            }
        }

        throw new RuntimeException("Value " + value + " does not have a valid bucket");
    }

    public static float getBucketValue(Bucket[] buckets, int bucket)
    {
        return buckets[bucket].getMidpoint();
    }

    /**
     * Radices are 6, 10, 20, 20, 10. Example: buckets 1, 2, 3, 4, 5 give ((1·10+2)·20+3)·20+4 =
     * 4864, then 4864·10+5 = 48645.
     */
    public static int getBucketIndexForState(State state)
    {
        int distanceBucket = getBucket(DISTANCE_BUCKETS, state.distanceToWaypoint());
        int angleBucket = getBucket(ANGLE_BUCKETS, state.angleToWaypoint());
        int velXBucket = getBucket(VELOCITY_BUCKETS, state.velX());
        int velYBucket = getBucket(VELOCITY_BUCKETS, state.velY());
        int yawVelBucket = getBucket(ANGLE_VELOCITY_BUCKETS, state.velYaw());

        //mixed radix encoding
        int bucketValue = distanceBucket;
        bucketValue *= ANGLE_BUCKETS.length;
        bucketValue += angleBucket;
        bucketValue *= VELOCITY_BUCKETS.length;
        bucketValue += velXBucket;
        bucketValue *= VELOCITY_BUCKETS.length;
        bucketValue += velYBucket;
        bucketValue *= ANGLE_VELOCITY_BUCKETS.length;
        bucketValue += yawVelBucket;

        return bucketValue;
    }

    /**
     * Undoes the encoding from the last digit back. Example: 48645 gives yaw 5, then 4864 gives
     * velY 4, 243 gives velX 3, 12 gives angle 2 and distance 1; values are bucket midpoints, not
     * the original readings.
     */
    public static State getStateFromBucketIndex(int index)
    {
        //mixed radix decoding
        int yawVelBucket = index % ANGLE_VELOCITY_BUCKETS.length;
        index = index / ANGLE_VELOCITY_BUCKETS.length;
        int velYBucket = index % VELOCITY_BUCKETS.length;
        index = index / VELOCITY_BUCKETS.length;
        int velXBucket = index % VELOCITY_BUCKETS.length;
        index = index / VELOCITY_BUCKETS.length;
        int angleBucket = index % ANGLE_BUCKETS.length;
        index = index / ANGLE_BUCKETS.length;
        int distanceBucket = index;

        float distance = getBucketValue(DISTANCE_BUCKETS, distanceBucket);
        float angle = getBucketValue(ANGLE_BUCKETS, angleBucket);
        float velX = getBucketValue(VELOCITY_BUCKETS, velXBucket);
        float velY = getBucketValue(VELOCITY_BUCKETS, velYBucket);
        float yawVel = getBucketValue(ANGLE_VELOCITY_BUCKETS, yawVelBucket);

        return new State(distance, angle, velX, velY, yawVel);
    }

    /**
     * 6·10·20·20·10 = 240000 indices, 0 to 239999. It must stay after the arrays, as static fields
     * initialise in textual order.
     */
    public static int TOTAL_BUCKETS = 
        DISTANCE_BUCKETS.length * 
        ANGLE_BUCKETS.length * 
        VELOCITY_BUCKETS.length * 
        VELOCITY_BUCKETS.length * 
        ANGLE_VELOCITY_BUCKETS.length;
}
