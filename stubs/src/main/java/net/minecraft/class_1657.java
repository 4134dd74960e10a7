// Stand-in for the game's player (class_1657): game profile, abilities, hands, experience; messages go through sendMessage.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import org.jetbrains.annotations.Nullable;

public abstract class class_1657 extends class_1309 {
    private final GameProfile gameProfile;
    private final class_1656 abilities = new class_1656();
    private class_1799 offHandStack = class_1799.field_8037;
    private boolean sneaking;
    /** totalExperience */
    public int field_7495;
    public int experienceLevel;
    public int experiencePoints;
    /** Ticks until the next experience orb can be picked up. */
    public int experiencePickUpDelay;

    protected class_1657(class_1937 world, GameProfile gameProfile) {
        super(class_1299.PLAYER, world);
        this.gameProfile = gameProfile;
        if (gameProfile.getId() != null) {
            this.uuid = gameProfile.getId();
        }
    }

    public GameProfile method_7334() {
        return gameProfile;
    }

    /** getAbilities */
    public class_1656 method_31549() {
        return abilities;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_30163(gameProfile.getName());
    }

    @Override
    public String method_5820() {
        return gameProfile.getName();
    }

    @Override
    public float getStandingEyeHeight() {
        return 1.62f;
    }

    /** getStackInHand */
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? this.method_6118(class_1304.field_6173) : offHandStack;
    }

    public void setStackInHand(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) {
            this.method_5673(class_1304.field_6173, stack);
        } else {
            this.offHandStack = stack;
        }
    }

    /** sendMessage: a chat line. */
    public void method_43496(class_2561 message) {
        this.sendMessage(message, false);
    }

    /** A chat line (overlay false) or action-bar text (overlay true); a plain player drops it. */
    public void sendMessage(class_2561 message, boolean overlay) {
    }

    /** getScoreboard */
    public class_269 method_7327() {
        return this.method_37908().method_8428();
    }

    /** isSpectator */
    public boolean method_7325() {
        return false;
    }

    /** isLogicalSideForUpdatingMovement: a player is moved by its own client (the server takes the moves it sends). */
    @Override
    public boolean method_5787() {
        return this.isMainPlayer();
    }

    /** getGravity: a player who may fly (creative, spectator) flies here, so does not fall. */
    @Override
    protected double getGravity() {
        return this.method_31549().field_7478 ? 0.0 : super.getGravity();
    }

    /** Whether this is the player of the local client (the client's own player says yes). */
    public boolean isMainPlayer() {
        return false;
    }

    /** getControllingVehicle: the vehicle this player steers. */
    @Nullable
    public class_1297 method_49694() {
        class_1297 vehicle = this.method_5854();
        return vehicle != null && vehicle.method_5642() == this ? vehicle : null;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    /** shouldDismount: a sneaking player leaves the vehicle. */
    protected boolean shouldDismount() {
        return this.sneaking;
    }

    /** Called each tick while riding: dismounts when shouldDismount says so. */
    public void tickRiding() {
        if (this.method_5765() && this.shouldDismount()) {
            this.stopRiding();
            this.setSneaking(false);
        }
    }

    /** attack: a plain one-point hit. */
    public void attack(class_1297 target) {
        target.damage(new class_1282(class_2960.method_60655("minecraft", "player_attack"), this), 1.0f);
    }

    /** addExperience */
    public void addExperience(int experience) {
        this.field_7495 += experience;
        this.experiencePoints += experience;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        this.tickRiding();
        // As the game's player tick: a spectator goes through everything; orbs touching a server player are picked up.
        this.field_5960 = this.method_7325();
        if (experiencePickUpDelay > 0) {
            experiencePickUpDelay--;
        }
        if (this.method_37908() != null && !this.method_37908().method_8608() && !this.method_7325() && this.method_5805()) {
            class_238 own = this.method_5829();
            class_238 v = this.method_5854() == null ? own : this.method_5854().method_5829();
            class_238 box = new class_238(Math.min(own.field_1323, v.field_1323), Math.min(own.field_1322, v.field_1322), Math.min(own.field_1321, v.field_1321),
                    Math.max(own.field_1320, v.field_1320), Math.max(own.field_1325, v.field_1325), Math.max(own.field_1324, v.field_1324))
                    .method_1009(1.0, this.method_5854() == null ? 0.5 : 0.0, 1.0);
            for (class_1297 e : this.method_37908().method_8335(this, box)) {
                if (e instanceof class_1303 orb && !orb.method_31481() && experiencePickUpDelay == 0) {
                    experiencePickUpDelay = 2;
                    this.addExperience(orb.getExperienceAmount());
                    orb.method_31472();
                }
            }
        }
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        this.field_7495 = nbt.method_10550("XpTotal");
        this.experienceLevel = nbt.method_10550("XpLevel");
        this.experiencePoints = nbt.method_10550("XpPoints");
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10569("XpTotal", field_7495);
        nbt.method_10569("XpLevel", experienceLevel);
        nbt.method_10569("XpPoints", experiencePoints);
    }
}
