/*
 * An inclusive float range; of swaps reversed bounds so min ≤ max.
 */
package uk.co.pelnonia.bodkin_boats.ai.train_ev_to_bucket;

public record Bucket(float min, float max)
{
    public static Bucket of(float min, float max)
    {
        if(min > max)
        {
            return new Bucket(max, min);
        }

        return new Bucket(min, max);
    }

    public boolean inBucket(float val)
    {
        return val >= min && val <= max;
    }

    public float getMidpoint()
    {
        // Open-ended buckets use ±Float.MAX_VALUE, so the finite bound stands in for the midpoint,
        // e.g. (8, MAX) gives 8.
        if(min > 10000 || min < -10000)
        {
            return max;
        }

        if(max > 10000 || max < -10000)
        {
            return min;
        }

        return (max + min) / 2;
    }
}
