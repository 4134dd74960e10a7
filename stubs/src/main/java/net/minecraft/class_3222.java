// Stand-in for the game's server player (class_3222): server, network handler, game mode; chat, action-bar and title text go to a listener the host sets.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public class class_3222 extends class_1657 {
    /** Kinds of text a player is shown. */
    public static final String CHAT = "chat";
    public static final String ACTION_BAR = "action_bar";
    public static final String TITLE = "title";
    public static final String SUBTITLE = "subtitle";

    /** Receives every text shown to any server player (the host prints it). */
    @FunctionalInterface
    public interface MessageListener {
        void onMessage(class_3222 player, String kind, class_2561 text);
    }

    /** A text shown to this player. */
    public record ShownText(String kind, class_2561 text) {
    }

    public static volatile MessageListener messageListener = (player, kind, text) -> { };

    /** server */
    public final MinecraftServer field_13995;
    /** networkHandler (set by the host when the player joins) */
    public class_3244 field_13987;
    /** interactionManager */
    public final class_3225 field_13974;
    private final List<ShownText> shownTexts = Collections.synchronizedList(new ArrayList<>());
    private boolean inTeleportationState;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.field_13995 = server;
        this.field_13974 = new class_3225(this);
        this.field_13974.setGameMode(class_1934.field_9215);
    }

    /** Shows a text of the given kind (CHAT, ACTION_BAR, TITLE, SUBTITLE) to this player. */
    public void showText(String kind, class_2561 text) {
        shownTexts.add(new ShownText(kind, text));
        messageListener.onMessage(this, kind, text);
    }

    /** Everything shown to this player so far, oldest first. */
    public List<ShownText> getShownTexts() {
        synchronized (shownTexts) {
            return new ArrayList<>(shownTexts);
        }
    }

    @Override
    public void sendMessage(class_2561 message, boolean overlay) {
        this.showText(overlay ? ACTION_BAR : CHAT, message);
    }

    /** getServerWorld */
    public class_3218 method_51469() {
        return (class_3218) this.method_37908();
    }

    /** changeGameMode */
    public boolean method_7336(class_1934 gameMode) {
        if (field_13974.method_14257() == gameMode) {
            return false;
        }
        field_13974.setGameMode(gameMode);
        if (gameMode == class_1934.field_9219) {
            this.stopRiding();
        }
        return true;
    }

    @Override
    public boolean method_7325() {
        return field_13974.method_14257() == class_1934.field_9219;
    }

    /** setExperienceLevel */
    public void method_14228(int level) {
        this.experienceLevel = level;
    }

    /** setExperiencePoints */
    public void method_14252(int points) {
        this.experiencePoints = points;
    }

    /** Leaves the vehicle (run before the mod teleports a player). */
    public void method_29239() {
        this.stopRiding();
    }

    public boolean isInTeleportationState() {
        return inTeleportationState;
    }

    public void setInTeleportationState(boolean inTeleportationState) {
        this.inTeleportationState = inTeleportationState;
    }

    @Override
    protected void onStatusEffectApplied(class_1293 effect, @Nullable class_1297 source) {
        super.onStatusEffectApplied(effect, source);
    }

    @Override
    protected void onStatusEffectUpgraded(class_1293 effect, boolean reapplyEffect, @Nullable class_1297 source) {
        super.onStatusEffectUpgraded(effect, reapplyEffect, source);
    }

    @Override
    protected void onStatusEffectRemoved(class_1293 effect) {
        super.onStatusEffectRemoved(effect);
    }
}
