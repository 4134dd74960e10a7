// Stand-in for the game's client (class_310): the player, world, screen, options, HUD, sounds and renderers; the host creates it, ticks it and renders frames.
package net.minecraft;

import java.io.File;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

public class class_310 {
    private static volatile class_310 instance;

    /** runDirectory */
    public final File field_1697;
    /** options */
    public final class_315 field_1690 = new class_315();
    /** textRenderer */
    public final class_327 field_1772 = new class_327();
    /** inGameHud */
    public final class_329 field_1705 = new class_329();
    /** gameRenderer */
    public final class_757 field_1773;
    /** worldRenderer */
    public final class_761 field_1769;
    /** player */
    @Nullable
    public class_746 field_1724;
    /** world */
    @Nullable
    public class_638 field_1687;
    /** currentScreen */
    @Nullable
    public class_437 field_1755;

    private final class_1041 window = new class_1041();
    private final class_1144 soundManager = new class_1144();
    private final class_918 itemRenderer = new class_918();
    private final class_776 blockRenderManager = new class_776();
    private final class_5599 entityModelLoader = new class_5599();
    private final class_898 entityRenderDispatcher = new class_898();
    private final class_276 framebuffer = new class_6367(854, 480, true, false);
    private final class_9779 renderTickCounter = new class_9779(1.0f);
    private final class_320 session;
    @Nullable
    private class_634 networkHandler;
    private volatile boolean running = true;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int mouseX;
    private int mouseY;

    /** What connecting to an address means; the host sets it (e.g. joining its own world). */
    public ConnectHandler connectHandler;
    /** Told when the client leaves its world (disconnect); may be null. */
    public Runnable disconnectListener;
    /** Drawn after the in-game HUD each frame (the host fires the HUD render callbacks here); may be null. */
    public Consumer<class_332> hudRenderHook;
    /** Run after the world's layers each frame (the host fires the world render events here); may be null. */
    public Runnable worldRenderHook;
    /** Text drawn by the HUD and by the open screen in the last rendered frame. */
    private List<String> lastHudText = List.of();
    private List<String> lastScreenText = List.of();

    @FunctionalInterface
    public interface ConnectHandler {
        void connect(class_412 connectScreen, class_639 address, class_642 info);
    }

    public class_310(File runDirectory, String username, UUID uuid) {
        this.field_1697 = runDirectory;
        this.session = new class_320(username, uuid);
        this.field_1773 = new class_757(this);
        this.field_1769 = new class_761(this);
        this.entityRenderDispatcher.setContext(new class_5617.class_5618(entityRenderDispatcher, itemRenderer,
                blockRenderManager, entityModelLoader, field_1772));
        this.framebuffer.method_1234(window.method_4489(), window.method_4506(), false);
        instance = this;
    }

    /** getInstance */
    public static class_310 method_1551() {
        return instance;
    }

    /** getSoundManager */
    public class_1144 method_1483() {
        return soundManager;
    }

    /** getItemRenderer */
    public class_918 method_1480() {
        return itemRenderer;
    }

    /** getEntityRenderDispatcher */
    public class_898 method_1561() {
        return entityRenderDispatcher;
    }

    /** getBlockRenderManager */
    public class_776 method_1541() {
        return blockRenderManager;
    }

    /** getEntityModelLoader */
    public class_5599 method_31974() {
        return entityModelLoader;
    }

    /** getSession */
    public class_320 method_1548() {
        return session;
    }

    /** getWindow */
    public class_1041 method_22683() {
        return window;
    }

    /** getFramebuffer */
    public class_276 method_1522() {
        return framebuffer;
    }

    /** getNetworkHandler: null when not in a world */
    @Nullable
    public class_634 method_1562() {
        return networkHandler;
    }

    /** getRenderTickCounter */
    public class_9779 method_60646() {
        return renderTickCounter;
    }

    /** isRunning: false once the game has been told to stop */
    public boolean isRunning() {
        return running;
    }

    /** scheduleStop */
    public void method_1592() {
        running = false;
    }

    /** setScreen: the old screen is told it is removed; null shows the title screen when there is no world */
    public void method_1507(@Nullable class_437 screen) {
        class_437 old = this.field_1755;
        if (old != null && old != screen) {
            old.method_25432();
        }
        if (screen == null && this.field_1687 == null) {
            screen = new class_442();
        }
        this.field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    /** Opens the screen the game starts with. */
    public void openFirstScreen() {
        method_1507(new class_9807(() -> method_1507(new class_442(true))));
    }

    /** Called by the connect screen: hands the address to the host's connect handler. */
    void connect(class_412 connectScreen, class_639 address, class_642 info) {
        if (connectHandler != null) {
            connectHandler.connect(connectScreen, address, info);
        }
    }

    /** Joins a world: what the game does once connected (the host calls this). */
    public void joinWorld(class_638 world, class_746 player, class_634 networkHandler) {
        this.field_1687 = world;
        this.field_1724 = player;
        this.networkHandler = networkHandler;
        this.field_1773.method_19418().method_19321(world, player, false, false, 1.0f);
        method_1507(null);
    }

    /** disconnect(screen): leaves the world and shows the screen */
    public void method_56134(class_437 screen) {
        boolean wasInWorld = this.field_1687 != null;
        this.field_1687 = null;
        this.field_1724 = null;
        this.networkHandler = null;
        soundManager.method_4881();
        field_1705.method_34003();
        method_1507(screen);
        if (wasInWorld && disconnectListener != null) {
            disconnectListener.run();
        }
    }

    /** disconnect: leaves the world for the title screen */
    public void method_18099() {
        method_56134(new class_442());
    }

    /** Runs a task on the client's thread: queued, run at the start of the next tick (as the game's task queue does). */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks (the host may also call this between ticks). */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /** tick: queued tasks, the open screen, the HUD timers and the sounds */
    public void method_1574() {
        runTasks();
        if (field_1755 != null) {
            field_1755.method_25393();
        }
        if (field_1687 != null) {
            field_1705.method_1742();
        }
        soundManager.method_4880();
    }

    /** Where the mouse is, in GUI pixels (the host moves it before clicking). */
    public void setMousePosition(int x, int y) {
        this.mouseX = x;
        this.mouseY = y;
        if (field_1755 != null) {
            field_1755.method_16014(x, y);
        }
    }

    /**
     * Renders one frame: moves the camera to the player, renders the world's layers, then the HUD (and the
     * host's HUD hook) and the open screen. Nothing is drawn; the text they draw is kept (getLastHudText,
     * getLastScreenText).
     */
    public void renderFrame(float tickDelta) {
        renderTickCounter.setTickDelta(tickDelta);
        class_332.takeDrawnText();
        if (field_1687 != null && field_1724 != null) {
            class_4184 camera = field_1773.method_19418();
            class_5498 perspective = field_1690.method_31044();
            camera.method_19321(field_1687, field_1724, !perspective.method_31034(), perspective.method_31035(), tickDelta);
            Matrix4f projection = field_1773.method_22973(field_1690.method_41808().method_41753());
            field_1769.renderLayers(camera, new Matrix4f().rotation(camera.method_23767().conjugate(new org.joml.Quaternionf())), projection);
            field_1769.renderEntities(camera, tickDelta);
            if (worldRenderHook != null) {
                worldRenderHook.run();
            }
        }
        class_332 context = new class_332(this);
        if (field_1687 != null && !field_1690.field_1842) {
            field_1705.method_1753(context, renderTickCounter);
            if (hudRenderHook != null) {
                hudRenderHook.accept(context);
            }
        }
        lastHudText = class_332.takeDrawnText();
        class_437 drawn = field_1755;
        if (drawn != null) {
            drawn.method_25394(context, mouseX, mouseY, tickDelta);
        }
        if (field_1755 != drawn && field_1755 != null) {
            // The screen opened another while drawing: the frame shows the new one.
            class_332.takeDrawnText();
            field_1755.method_25394(context, mouseX, mouseY, tickDelta);
        }
        lastScreenText = class_332.takeDrawnText();
    }

    public List<String> getLastHudText() {
        return lastHudText;
    }

    public List<String> getLastScreenText() {
        return lastScreenText;
    }
}
