// Stand-in for the game's client player (class_746): the person at the keyboard, who walks with the movement keys; its messages go to the client's HUD and its packets through its network handler.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    protected final class_310 client;
    /** networkHandler */
    public final class_634 field_3944;

    public class_746(class_310 client, class_638 world, class_634 networkHandler) {
        super(world, new GameProfile(client.method_1548().method_44717(), client.method_1548().method_1676()));
        this.client = client;
        this.field_3944 = networkHandler;
    }

    /** A chat line goes to the chat, overlay text to the action bar. */
    @Override
    public void sendMessage(class_2561 message, boolean overlay) {
        if (overlay) {
            client.field_1705.method_1758(message, false);
        } else {
            client.field_1705.addChatMessage(message);
        }
    }

    /**
     * tickRiding: while riding, the movement keys steer a boat (setInputs, as the game's keyboard input does) and
     * the jump and sneak keys go to the server, which dismounts a sneaking rider.
     */
    @Override
    public void tickRiding() {
        if (!this.method_5765()) {
            return;
        }
        class_315 keys = client.field_1690;
        if (this.method_5854() instanceof class_1690 boat) {
            boat.setInputs(keys.field_1913.method_1434(), keys.field_1849.method_1434(), keys.field_1894.method_1434(),
                    keys.field_1881.method_1434());
        }
        field_3944.method_52787(new class_2851(keys.field_1903.method_1434(), keys.field_1832.method_1434()));
    }

    /**
     * tickMovement: on foot the movement keys walk the player (forward/back along its facing, left/right across it,
     * a push of 0.098 a tick, as the game's walking speed gives); it moves by its velocity, which slows as the
     * ground's friction slows a player in the game (x 0.546 a tick); then the client tells the server where it is.
     */
    @Override
    public void tickMovement() {
        if (!this.method_5765()) {
            class_315 keys = client.field_1690;
            double forward = (keys.field_1894.method_1434() ? 1 : 0) - (keys.field_1881.method_1434() ? 1 : 0);
            double sideways = (keys.field_1913.method_1434() ? 1 : 0) - (keys.field_1849.method_1434() ? 1 : 0);
            double length = Math.max(1.0, Math.hypot(forward, sideways));
            double push = 0.098 / length;
            double yaw = this.method_36454() * (Math.PI / 180.0);
            class_243 v = this.method_18798();
            this.method_18800(v.field_1352 + (sideways * Math.cos(yaw) - forward * Math.sin(yaw)) * push, v.field_1351,
                    v.field_1350 + (forward * Math.cos(yaw) + sideways * Math.sin(yaw)) * push);
        }
        super.tickMovement();
        class_243 velocity = this.method_18798();
        this.method_18800(velocity.field_1352 * 0.546, velocity.field_1351, velocity.field_1350 * 0.546);
        if (!this.method_5765()) {
            field_3944.method_52787(new class_2828(this.method_23317(), this.method_23318(), this.method_23321(),
                    this.method_36454(), this.method_36455(), this.method_24828()));
        }
    }

    @Override
    public boolean isMainPlayer() {
        return true;
    }
}
