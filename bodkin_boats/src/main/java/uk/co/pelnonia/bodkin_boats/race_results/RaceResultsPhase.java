/*
 * The stages of the results overlay: the player rows go in, hold, and go out, and then the
 * standings do the same.
 */
package uk.co.pelnonia.bodkin_boats.race_results;

public enum RaceResultsPhase {
    PAYERS_IN,
    PLAYERS_HOLD,
    PLAYERS_OUT,

    STANDINGS_IN,
    STANDINGS_HOLD,
    STANDINGS_OUT,
}
