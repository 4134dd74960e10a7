// Stand-in for the game's client player (class_746): the person at the keyboard; its messages go to the client's HUD and its packets through its network handler.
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

    @Override
    public boolean isMainPlayer() {
        return true;
    }
}
