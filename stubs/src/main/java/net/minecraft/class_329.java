// Stand-in for the game's in-game HUD (class_329): title, subtitle, action-bar and chat text and the player's status effects; drawing it records that text.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public class class_329 {
    /** Told about each title ("title"), subtitle ("subtitle"), action-bar ("actionbar") and chat ("chat") text; may be null. */
    public BiConsumer<String, class_2561> messageListener;
    private class_2561 title;
    private class_2561 subtitle;
    private class_2561 overlayMessage;
    private int overlayRemaining;
    private int titleFadeInTicks = 10;
    private int titleStayTicks = 70;
    private int titleFadeOutTicks = 20;
    private int titleRemainTicks;
    private final List<class_2561> chat = new ArrayList<>();

    /** setTitleTicks */
    public void method_34001(int fadeInTicks, int stayTicks, int fadeOutTicks) {
        this.titleFadeInTicks = Math.max(fadeInTicks, 0);
        this.titleStayTicks = Math.max(stayTicks, 0);
        this.titleFadeOutTicks = Math.max(fadeOutTicks, 0);
        if (this.titleRemainTicks > 0) {
            this.titleRemainTicks = titleFadeInTicks + titleStayTicks + titleFadeOutTicks;
        }
    }

    /** setTitle */
    public void method_34004(class_2561 title) {
        this.title = title;
        this.titleRemainTicks = titleFadeInTicks + titleStayTicks + titleFadeOutTicks;
        tell("title", title);
    }

    /** setSubtitle */
    public void method_34002(class_2561 subtitle) {
        this.subtitle = subtitle;
        tell("subtitle", subtitle);
    }

    /** setOverlayMessage */
    public void method_1758(class_2561 message, boolean tinted) {
        this.overlayMessage = message;
        this.overlayRemaining = 60;
        tell("actionbar", message);
    }

    /** Adds a line to the chat. */
    public void addChatMessage(class_2561 message) {
        synchronized (chat) {
            chat.add(message);
        }
        tell("chat", message);
    }

    /** The chat so far. */
    public List<class_2561> getChatMessages() {
        synchronized (chat) {
            return List.copyOf(chat);
        }
    }

    /** clearTitle */
    public void method_34003() {
        this.title = null;
        this.subtitle = null;
        this.titleRemainTicks = 0;
    }

    private void tell(String kind, class_2561 text) {
        if (messageListener != null && text != null) {
            messageListener.accept(kind, text);
        }
    }

    /** tick: titles and the action bar time out */
    public void method_1742() {
        if (overlayRemaining > 0 && --overlayRemaining == 0) {
            overlayMessage = null;
        }
        if (titleRemainTicks > 0 && --titleRemainTicks == 0) {
            title = null;
            subtitle = null;
        }
    }

    /** render: records the status effects shown as icons (by name, top right), and the title, subtitle and action-bar text still showing */
    public void method_1753(class_332 context, class_9779 tickCounter) {
        class_327 textRenderer = class_310.method_1551().field_1772;
        class_746 player = class_310.method_1551().field_1724;
        int row = 1;
        for (class_1293 effect : player == null ? List.<class_1293>of() : player.method_6026()) {
            if (effect.method_5592()) {
                class_2960 id = class_7923.field_41174.method_10221(effect.method_5579().comp_349());
                String name = class_2561.TRANSLATIONS.getOrDefault("effect." + id.method_12836() + "." + id.method_12832(), id.toString());
                context.method_51439(textRenderer, class_2561.method_30163("Effect: " + name), context.method_51421() - 100, row, -1, false);
                row += 25;
            }
        }
        if (overlayMessage != null) {
            context.method_51439(textRenderer, overlayMessage, 0, context.method_51443() - 68, -1, false);
        }
        if (title != null) {
            context.method_51439(textRenderer, title, 0, context.method_51443() / 2 - 30, -1, true);
            if (subtitle != null) {
                context.method_51439(textRenderer, subtitle, 0, context.method_51443() / 2, -1, true);
            }
        }
    }
}
