/*
 * Immutable snapshot of the five values that BucketHelper buckets.
 */
package uk.co.pelnonia.bodkin_boats.ai.train_ev_to_bucket;

public record State(float distanceToWaypoint, float angleToWaypoint, float velX, float velY, float velYaw)
{
    
}
