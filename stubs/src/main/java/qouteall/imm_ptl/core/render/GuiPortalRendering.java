// Stand-in for Immersive Portals' GUI portal rendering: submissions are queued and, when the host runs a frame, each goes through renderWorldIntoFrameBuffer (which draws nothing).
package qouteall.imm_ptl.core.render;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_276;

import qouteall.imm_ptl.core.render.context_management.WorldRenderInfo;

public final class GuiPortalRendering {
    private static final Map<class_276, WorldRenderInfo> PENDING = new LinkedHashMap<>();
    private static WorldRenderInfo lastRendered = null;
    private static int renderCount = 0;

    private GuiPortalRendering() {
    }

    /**
     * A later submission for the same framebuffer replaces an earlier one in the same frame.
     */
    public static synchronized void submitNextFrameRendering(WorldRenderInfo worldRenderInfo, class_276 renderTarget) {
        PENDING.put(renderTarget, worldRenderInfo);
    }

    /**
     * The mixin target (GuiPortalRenderingMixin): records the render; nothing is drawn.
     */
    private static void renderWorldIntoFrameBuffer(WorldRenderInfo worldRenderInfo, class_276 framebuffer) {
        lastRendered = worldRenderInfo;
        renderCount++;
    }

    // ---- host side ----

    /**
     * Called by the host once a frame: renders every submission queued since the last frame.
     */
    public static synchronized void onRenderFrame() {
        List<Map.Entry<class_276, WorldRenderInfo>> submitted = new ArrayList<>(PENDING.entrySet());
        PENDING.clear();
        for (Map.Entry<class_276, WorldRenderInfo> entry : submitted) {
            renderWorldIntoFrameBuffer(entry.getValue(), entry.getKey());
        }
    }

    public static synchronized WorldRenderInfo lastRendered() {
        return lastRendered;
    }

    public static synchronized int renderCount() {
        return renderCount;
    }
}
