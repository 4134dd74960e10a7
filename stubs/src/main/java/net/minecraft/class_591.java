// Stand-in for the game's player model (class_591): the player's named parts taken from a baked root; rendering does nothing.
package net.minecraft;

/**
 * The player model's parts, looked up by name from a baked root, together with the part tree that
 * root is baked from: the hat sits under the head, the jacket under the body, and each sleeve and
 * pants part under its limb, which is where the constructor looks for them.
 */
public class class_591 extends class_3879 {
    /** head, hat, body, right arm, left arm, right leg, left leg */
    public final class_630 field_3398;
    public final class_630 field_3394;
    public final class_630 field_3391;
    public final class_630 field_3401;
    public final class_630 field_27433;
    public final class_630 field_3392;
    public final class_630 field_3397;
    /** left sleeve, right sleeve, left pants, right pants, jacket */
    public final class_630 field_3484;
    public final class_630 field_3486;
    public final class_630 field_3482;
    public final class_630 field_3479;
    public final class_630 field_3483;
    private final boolean thinArms;

    public class_591(class_630 root, boolean thinArms) {
        super(class_1921::method_23580);
        this.thinArms = thinArms;
        this.field_3398 = root.method_32086("head");
        this.field_3394 = this.field_3398.method_32086("hat");
        this.field_3391 = root.method_32086("body");
        this.field_3401 = root.method_32086("right_arm");
        this.field_27433 = root.method_32086("left_arm");
        this.field_3392 = root.method_32086("right_leg");
        this.field_3397 = root.method_32086("left_leg");
        this.field_3484 = this.field_27433.method_32086("left_sleeve");
        this.field_3486 = this.field_3401.method_32086("right_sleeve");
        this.field_3482 = this.field_3397.method_32086("left_pants");
        this.field_3479 = this.field_3392.method_32086("right_pants");
        this.field_3483 = this.field_3391.method_32086("jacket");
    }

    /** getTexturedModelData: the player's part tree */
    public static class_5607 method_32028(boolean thinArms) {
        class_5609 data = new class_5609();
        class_5610 root = data.method_32111();
        // Thin arms only narrow the arm and sleeve cuboids here, from 4 to 3, so the right arm
        // spans x from -3 to 0. The game's thin arms also move the right arm's cuboid to start at
        // -2 and lower both arm pivots to 2.5.
        float armWidth = thinArms ? 3.0f : 4.0f;
        class_5605 none = new class_5605(0.0f);
        class_5610 head = root.method_32117("head", class_5606.method_32108().method_32101(0, 0)
                .method_32098(-4.0f, -8.0f, -4.0f, 8.0f, 8.0f, 8.0f, none), class_5603.method_32090(0.0f, 0.0f, 0.0f));
        head.method_32117("hat", class_5606.method_32108().method_32101(32, 0)
                .method_32098(-4.0f, -8.0f, -4.0f, 8.0f, 8.0f, 8.0f, new class_5605(0.5f)), class_5603.field_27701);
        class_5610 body = root.method_32117("body", class_5606.method_32108().method_32101(16, 16)
                .method_32098(-4.0f, 0.0f, -2.0f, 8.0f, 12.0f, 4.0f, none), class_5603.field_27701);
        body.method_32117("jacket", class_5606.method_32108().method_32101(16, 32)
                .method_32098(-4.0f, 0.0f, -2.0f, 8.0f, 12.0f, 4.0f, new class_5605(0.25f)), class_5603.field_27701);
        class_5610 rightArm = root.method_32117("right_arm", class_5606.method_32108().method_32101(40, 16)
                .method_32098(-3.0f, -2.0f, -2.0f, armWidth, 12.0f, 4.0f, none), class_5603.method_32090(-5.0f, 2.0f, 0.0f));
        rightArm.method_32117("right_sleeve", class_5606.method_32108().method_32101(40, 32)
                .method_32098(-3.0f, -2.0f, -2.0f, armWidth, 12.0f, 4.0f, new class_5605(0.25f)), class_5603.field_27701);
        class_5610 leftArm = root.method_32117("left_arm", class_5606.method_32108().method_32101(32, 48)
                .method_32098(-1.0f, -2.0f, -2.0f, armWidth, 12.0f, 4.0f, none), class_5603.method_32090(5.0f, 2.0f, 0.0f));
        leftArm.method_32117("left_sleeve", class_5606.method_32108().method_32101(48, 48)
                .method_32098(-1.0f, -2.0f, -2.0f, armWidth, 12.0f, 4.0f, new class_5605(0.25f)), class_5603.field_27701);
        class_5610 rightLeg = root.method_32117("right_leg", class_5606.method_32108().method_32101(0, 16)
                .method_32098(-2.0f, 0.0f, -2.0f, 4.0f, 12.0f, 4.0f, none), class_5603.method_32090(-1.9f, 12.0f, 0.0f));
        rightLeg.method_32117("right_pants", class_5606.method_32108().method_32101(0, 32)
                .method_32098(-2.0f, 0.0f, -2.0f, 4.0f, 12.0f, 4.0f, new class_5605(0.25f)), class_5603.field_27701);
        class_5610 leftLeg = root.method_32117("left_leg", class_5606.method_32108().method_32101(16, 48)
                .method_32098(-2.0f, 0.0f, -2.0f, 4.0f, 12.0f, 4.0f, none), class_5603.method_32090(1.9f, 12.0f, 0.0f));
        leftLeg.method_32117("left_pants", class_5606.method_32108().method_32101(0, 48)
                .method_32098(-2.0f, 0.0f, -2.0f, 4.0f, 12.0f, 4.0f, new class_5605(0.25f)), class_5603.field_27701);
        return class_5607.method_32110(data, 64, 64);
    }

    /** render: draws nothing */
    @Override
    public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
    }
}
