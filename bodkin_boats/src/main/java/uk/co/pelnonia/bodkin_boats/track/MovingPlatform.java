/*
 * Describes a platform that moves through a looping list of timed phases and carries a block
 * looked up by id and a box size on three axes. CODEC reads and writes the phases and sizes
 * directly. The block is encoded as its id string and looked up again in the constructor.
 * getCurrentPosAndYaw turns a time value into a position and yaw. It finds the two phases around
 * the point in the loop and interpolates linearly between them.
 */
package uk.co.pelnonia.bodkin_boats.track;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.class_2248;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_5699;
import net.minecraft.class_7923;

import uk.co.pelnonia.bodkin_boats.misc.Vec3dAndYaw;

public class MovingPlatform {
    /**
     * Expected sorted by ascending time. The last phase's time is the length of the loop.
     */
    public List<MovingPlatformPhase> phases;
    public class_2248 block;
    public float sizeX;
    public float sizeY;
    public float sizeZ;

    public MovingPlatform(
        List<MovingPlatformPhase> phases,
        String blockId,
        float sizeX,
        float sizeY,
        float sizeZ
    ){
        this.phases = phases;
        // The id string is parsed and looked up in the registry class_7923.field_41175. getBlockId
        // performs the reverse lookup, so the id round-trips through CODEC.
        this.block = class_7923.field_41175.method_10223(class_2960.method_60654(blockId));
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
    }

    public List<MovingPlatformPhase> getPhases(){
        return this.phases;
    }

    public String getBlockId(){
        return class_7923.field_41175.method_10221(this.block).toString();
    }

    public float getSizeX(){
        return this.sizeX;
    }

    public float getSizeY(){
        return this.sizeY;
    }

    public float getSizeZ(){
        return this.sizeZ;
    }

    public static final Codec<MovingPlatform> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        MovingPlatformPhase.CODEC.listOf().fieldOf("phases").forGetter(MovingPlatform::getPhases),
        class_5699.field_41759.fieldOf("block").forGetter(MovingPlatform::getBlockId),
        class_5699.field_34387.fieldOf("size_x").forGetter(MovingPlatform::getSizeX),
        class_5699.field_34387.fieldOf("size_y").forGetter(MovingPlatform::getSizeY),
        class_5699.field_34387.fieldOf("size_z").forGetter(MovingPlatform::getSizeZ)
    ).apply(instance, MovingPlatform::new));

    /**
     * Requires a non-empty phase list, because getLast is called first. The phase search also
     * assumes the first phase's time is at most any position in the loop, as with a first time of
     * 0.
     */
    public Vec3dAndYaw getCurrentPosAndYaw(long now){
        int loopTime = this.phases.getLast().getTime();

        // A zero-length loop would make the modulo below divide by zero, so the last phase is
        // returned as is. This uses the raw yaw field, not getYaw.
        if (loopTime == 0){
            return new Vec3dAndYaw(this.phases.getLast().pos, this.phases.getLast().yaw);
        }

        // is now modulo time
        int intoLoop = (int)(now % (long)loopTime);
        if (loopTime <= intoLoop){
            return new Vec3dAndYaw(this.phases.getLast().pos, this.phases.getLast().yaw);
        }

        // figure out which phase we're on
        int phaseIndex = 0;
        // Counts the phases whose time is at or before intoLoop. With phase times 0, 40, 100 and
        // now = 1234, intoLoop is 34: phase 0 counts, and phase 40 stops the loop, so the count is
        // 1.
        for (MovingPlatformPhase phase : this.phases){
            if (phase.time > intoLoop){
                break;
            }
            phaseIndex++;
        }

        // The count minus one is the last phase already reached, 0 in the example. Because
        // intoLoop is below the last time, the next index always exists.
        phaseIndex -= 1;

        MovingPlatformPhase previousPhase = this.phases.get(phaseIndex);
        MovingPlatformPhase nextPhase = this.phases.get(phaseIndex + 1);
        // linear lerp
        double phaseLerp = ((double)intoLoop - previousPhase.time) / ((double)nextPhase.time - previousPhase.time);

        return new Vec3dAndYaw(
            new class_243(
                class_3532.method_16436(phaseLerp, previousPhase.getPos().field_1352, nextPhase.getPos().field_1352),
                class_3532.method_16436(phaseLerp, previousPhase.getPos().field_1351, nextPhase.getPos().field_1351),
                class_3532.method_16436(phaseLerp, previousPhase.getPos().field_1350, nextPhase.getPos().field_1350)
            ),
            (float)class_3532.method_16436(phaseLerp, (double)previousPhase.getYaw(), (double)nextPhase.getYaw())
        );
    }
}
