// Stand-in for the game's AI goal (class_1352, base of class_1379): what a goal selector asks and tells its goals each tick.
package net.minecraft;

public abstract class class_1352 {
    /** canStart */
    public abstract boolean method_6264();

    /** shouldContinue: as long as it could start. */
    public boolean method_6266() {
        return this.method_6264();
    }

    /** start */
    public void method_6269() {
    }

    /** stop */
    public void method_6270() {
    }

    /** tick: once a tick while running. */
    public void method_6268() {
    }
}
