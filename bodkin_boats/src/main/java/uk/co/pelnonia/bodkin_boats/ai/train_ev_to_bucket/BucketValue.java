package uk.co.pelnonia.bodkin_boats.ai.train_ev_to_bucket;

/**
 * Holds a step count, an action array and a reached flag.
 */
public record BucketValue(int stepsToTarget, boolean[] action, boolean reachesTarget)
{

}
