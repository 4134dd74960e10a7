/*
 * Describes the car body as a tree of textured boxes and draws it: getTexturedModelData builds the
 * part tree on a 128×64 texture, the constructor pulls the parts named bone and steeringWheel_r1
 * out of the baked root, and method_2828 renders bone with either the client-wide colour override
 * or the caller's colour.
 */
package uk.co.pelnonia.bodkin_boats.entities.car;

import java.util.Objects;

import net.minecraft.class_1921;
import net.minecraft.class_3879;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_630;

import uk.co.pelnonia.bodkin_boats.BodkinBoatsClient;

public class CarModel extends class_3879 {
	private final class_630 bone;
	/**
	 * Kept public so other code can reach the wheel part directly instead of looking it up by
	 * name.
	 */
	public final class_630 steeringWheel;

	public CarModel(class_630 root) {
		super(class_1921::method_23580);
		// These names must stay in step with getTexturedModelData: bone at the root and
		// steeringWheel_r1 as a child of bone.
		this.bone = root.method_32086("bone");
		this.steeringWheel = this.bone.method_32086("steeringWheel_r1");

	}

	public static class_5607 getTexturedModelData() {
		class_5609 modelData = new class_5609();
		class_5610 modelPartData = modelData.method_32111();
		// bone holds the floor (14 wide, 3 high, 24 long), two side walls, front and rear panels
		// and two small 2×2×6 boxes; each right-hand box reuses its left partner's texture offset,
		// (0, 27) or (0, 15).
		class_5610 bone = modelPartData.method_32117(
			"bone",
			class_5606.method_32108()
				.method_32101(0, 0).method_32098(-7.0F, -3.0F, -12.0F, 14.0F, 3.0F, 24.0F, new class_5605(0.0F))
				.method_32101(0, 27).method_32098(-9.0F, -9.0F, -12.0F, 2.0F, 6.0F, 24.0F, new class_5605(0.0F))
				.method_32101(0, 27).method_32096().method_32098(7.0F, -9.0F, -12.0F, 2.0F, 6.0F, 24.0F, new class_5605(0.0F)).method_32106(false)
				.method_32101(93, 1).method_32098(-7.0F, -9.0F, 12.0F, 14.0F, 6.0F, 2.0F, new class_5605(0.0F))
			    .method_32101(93, 9).method_32098(-7.0F, -9.0F, -14.0F, 14.0F, 6.0F, 2.0F, new class_5605(0.0F))
			    .method_32101(0, 15).method_32098(-5.0F, -11.0F, -13.0F, 2.0F, 2.0F, 6.0F, new class_5605(0.0F))
			    .method_32101(0, 15).method_32096().method_32098(3.0F, -11.0F, -13.0F, 2.0F, 2.0F, 6.0F, new class_5605(0.0F)).method_32106(false),
			class_5603.method_32090(8.0F, 24.0F, -8.0F)
		);
		// Each side carries two 2×4×7 wheel boxes 15 apart along z (at -4 and -19), tilted 0.3927
		// rad (22.5°) with opposite signs on the two sides.
		bone.method_32117(
			"wheel_rl_r1",
			class_5606.method_32108()
				.method_32101(92, 19).method_32096().method_32098(0.0F, 0.0F, -4.0F, 2.0F, 4.0F, 7.0F, new class_5605(0.0F)).method_32106(false)
				.method_32101(92, 19).method_32096().method_32098(0.0F, 0.0F, -19.0F, 2.0F, 4.0F, 7.0F, new class_5605(0.0F)).method_32106(false),
			class_5603.method_32091(9.0F, -8.0F, 8.0F, 0.0F, 0.0F, 0.3927F)
		);
		bone.method_32117(
			"wheel_rr_r1",
			class_5606.method_32108()
			    .method_32101(92, 19).method_32098(-2.0F, 0.0F, -4.0F, 2.0F, 4.0F, 7.0F, new class_5605(0.0F))
			    .method_32101(92, 19).method_32098(-2.0F, 0.0F, -19.0F, 2.0F, 4.0F, 7.0F, new class_5605(0.0F)),
			class_5603.method_32091(-9.0F, -8.0F, 8.0F, 0.0F, 0.0F, -0.3927F)
		);
		// Both exhausts sit at the rear, z 14 and 14.2, tilted 0.7854 rad (45°) about the first
		// axis.
		bone.method_32117(
			"mini_exhaust_r1",
			class_5606.method_32108()
				.method_32101(0, 4).method_32098(-2.0F, -3.0F, -2.0F, 2.0F, 2.0F, 8.0F, new class_5605(0.0F)),
			class_5603.method_32091(-6.0F, -5.0F, 14.0F, 0.7854F, 0.0F, 0.0F)
		);
		bone.method_32117(
			"exhaust_r1",
			class_5606.method_32108().method_32101(55, 9).method_32098(-2.0F, -3.0F, 0.0F, 3.0F, 3.0F, 7.0F, new class_5605(0.0F)),
			class_5603.method_32091(-4.0F, -6.0F, 14.2F, 0.7854F, 0.0F, 0.0F)
		);
		// The seat back leans by -0.3927 rad, the opposite way to the +0.3927 of the bonnet,
		// bumper and wheel.
		bone.method_32117(
			"seat_back_r1",
			class_5606.method_32108().method_32101(1, 28).method_32098(-5.0F, -10.0F, 0.0F, 8.0F, 10.0F, 3.0F, new class_5605(0.0F)),
			class_5603.method_32091(1.0F, -3.0F, 6.0F, -0.3927F, 0.0F, 0.0F)
		);
		// This child's name is the one the constructor looks up; its pivot sits off the grid at
		// (0, -12.2856, -1.4546) with a 22.5° tilt.
		bone.method_32117(
			"steeringWheel_r1",
			class_5606.method_32108().method_32101(2, 41).method_32098(-4.0F, -4.0F, -1.0F, 8.0F, 8.0F, 2.0F, new class_5605(0.0F)),
			class_5603.method_32091(0.0F, -12.2856F, -1.4546F, 0.3927F, 0.0F, 0.0F)
		);
		// At 14.3 wide, from -7.15 to 7.15, the bumper overhangs the 14-wide body by 0.15 on each
		// side.
		bone.method_32117(
			"front_bumper_r1",
			class_5606.method_32108().method_32101(54, 1).method_32098(-7.15F, 0.0F, -2.0F, 14.3F, 2.0F, 4.0F, new class_5605(0.0F)),
			class_5603.method_32091(0.0F, -3.0F, -14.0F, 0.3927F, 0.0F, 0.0F)
		);
		bone.method_32117(
			"bonnet_r1",
			class_5606.method_32108().method_32101(55, 42).method_32098(-7.0F, 0.0F, 0.0F, 14.0F, 5.0F, 10.0F, new class_5605(0.0F)),
			class_5603.method_32091(0.0F, -9.0F, -12.0F, 0.3927F, 0.0F, 0.0F)
		);
		// The two front points share texture offset (30, 36) and mirror each other with ±0.3927
		// rad about the second axis.
		bone.method_32117(
			"front_point_left_r1",
			class_5606.method_32108().method_32101(30, 36).method_32096().method_32098(0.0F, -6.0F, 0.0F, 5.0F, 6.0F, 2.0F, new class_5605(0.0F)).method_32106(false),
			class_5603.method_32091(0.0F, -3.025F, -16.0F, 0.0F, -0.3927F, 0.0F)
		);

		bone.method_32117(
			"front_point_right_r1",
			class_5606.method_32108().method_32101(30, 36).method_32098(-5.0F, -6.0F, 0.0F, 5.0F, 6.0F, 2.0F, new class_5605(0.0F)),
			class_5603.method_32091(0.0F, -3.05F, -16.0F, 0.0F, 0.3927F, 0.0F)
		);
		// Every texture offset above must fit this 128×64 sheet.
		return (class_5607.method_32110(modelData, 128, 64));
	}

	@Override
	public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
		// A non-null RENDER_COLOR_OVERRIDE replaces the colour passed in for the whole model; when
		// it is null the caller's colour is used unchanged.
		this.bone.method_22699(matrices, vertices, light, overlay, Objects.requireNonNullElse(BodkinBoatsClient.RENDER_COLOR_OVERRIDE, color));
	}
}
