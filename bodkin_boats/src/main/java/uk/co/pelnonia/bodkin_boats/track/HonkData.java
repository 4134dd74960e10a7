/*
 * Per-boat horn state: whether it is held, and its bar level.
 */
package uk.co.pelnonia.bodkin_boats.track;

public class HonkData {
    public boolean honkPressed = false;
    public int honkBar = 0;
}
