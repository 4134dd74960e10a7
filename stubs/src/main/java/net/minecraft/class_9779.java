// Stand-in for the game's render tick counter (class_9779): holds the partial tick of the current frame.
package net.minecraft;

public class class_9779 {
    private float tickDelta;

    public class_9779(float tickDelta) {
        this.tickDelta = tickDelta;
    }

    public void setTickDelta(float tickDelta) {
        this.tickDelta = tickDelta;
    }

    /** getTickDelta */
    public float method_60637(boolean ignoreFreeze) {
        return tickDelta;
    }
}
