// Stand-in for the game's bee model (class_4495): keeps the angles it was last given; draws nothing.
package net.minecraft;

public class class_4495 extends class_3879 {
    public float limbAngle;
    public float limbDistance;
    public float animationProgress;
    public float headYaw;
    public float headPitch;

    public class_4495() {
        super(class_1921::method_23580);
    }

    /** setAngles */
    public void method_22112(class_4466 entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
        this.limbAngle = limbAngle;
        this.limbDistance = limbDistance;
        this.animationProgress = animationProgress;
        this.headYaw = headYaw;
        this.headPitch = headPitch;
    }

    @Override
    public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
    }
}
