// Stand-in for Immersive Portals' world render request: plain values set through its Builder.
package qouteall.imm_ptl.core.render.context_management;

import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_638;

import org.joml.Matrix4f;

public class WorldRenderInfo {
    public final class_638 world;
    public final class_243 cameraPos;
    public final Matrix4f cameraTransformation;
    public final boolean overwriteCameraTransformation;
    public final UUID description;
    public final int renderDistance;
    public final boolean doRenderHand;
    public final boolean enableViewBobbing;
    public final boolean doRenderSky;
    public final boolean hasFog;

    private WorldRenderInfo(Builder builder) {
        this.world = builder.world;
        this.cameraPos = builder.cameraPos;
        this.cameraTransformation = builder.cameraTransformation;
        this.overwriteCameraTransformation = builder.overwriteCameraTransformation;
        this.description = builder.description;
        this.renderDistance = builder.renderDistance;
        this.doRenderHand = builder.doRenderHand;
        this.enableViewBobbing = builder.enableViewBobbing;
        this.doRenderSky = builder.doRenderSky;
        this.hasFog = builder.hasFog;
    }

    public static class Builder {
        private class_638 world;
        private class_243 cameraPos;
        private Matrix4f cameraTransformation;
        private boolean overwriteCameraTransformation;
        private UUID description;
        private int renderDistance;
        private boolean doRenderHand = true;
        private boolean enableViewBobbing = true;
        private boolean doRenderSky = true;
        private boolean hasFog = true;

        public Builder() {
        }

        public Builder setWorld(class_638 world) {
            this.world = world;
            return this;
        }

        public Builder setCameraPos(class_243 cameraPos) {
            this.cameraPos = cameraPos;
            return this;
        }

        public Builder setCameraTransformation(Matrix4f cameraTransformation) {
            this.cameraTransformation = cameraTransformation;
            return this;
        }

        public Builder setOverwriteCameraTransformation(boolean overwriteCameraTransformation) {
            this.overwriteCameraTransformation = overwriteCameraTransformation;
            return this;
        }

        public Builder setDescription(UUID description) {
            this.description = description;
            return this;
        }

        public Builder setRenderDistance(int renderDistance) {
            this.renderDistance = renderDistance;
            return this;
        }

        public Builder setDoRenderHand(boolean doRenderHand) {
            this.doRenderHand = doRenderHand;
            return this;
        }

        public Builder setEnableViewBobbing(boolean enableViewBobbing) {
            this.enableViewBobbing = enableViewBobbing;
            return this;
        }

        public Builder setDoRenderSky(boolean doRenderSky) {
            this.doRenderSky = doRenderSky;
            return this;
        }

        public Builder setHasFog(boolean hasFog) {
            this.hasFog = hasFog;
            return this;
        }

        public WorldRenderInfo build() {
            return new WorldRenderInfo(this);
        }
    }
}
