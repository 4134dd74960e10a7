// Stand-in for the game's extra codecs (class_5699, Codecs): the int, float, vector and string codecs the mod's records use (no range checks).
package net.minecraft;

import com.mojang.serialization.Codec;
import java.util.List;
import org.joml.Vector3f;

public final class class_5699 {
    private class_5699() {
    }

    public static final Codec<Integer> field_33441 = Codec.INT;
    public static final Codec<Integer> field_33442 = Codec.INT;
    public static final Codec<Float> field_34387 = Codec.FLOAT;
    /** A vector as a list of three floats. */
    public static final Codec<Vector3f> field_40723 = Codec.FLOAT.listOf().xmap(
            list -> new Vector3f(list.get(0), list.get(1), list.get(2)),
            v -> List.of(v.x(), v.y(), v.z()));
    public static final Codec<String> field_41759 = Codec.STRING;
}
