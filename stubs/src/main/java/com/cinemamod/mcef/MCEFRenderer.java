// Stand-in for MCEF's browser renderer: only the texture id that the screen binds (each renderer gets its own number); what the texture shows is the browser's page as text.
package com.cinemamod.mcef;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import com.mojang.blaze3d.systems.RenderSystem;

public class MCEFRenderer {
    private static final AtomicInteger NEXT_TEXTURE_ID = new AtomicInteger(1);

    private final int textureId = NEXT_TEXTURE_ID.getAndIncrement();

    MCEFRenderer(Supplier<List<String>> page) {
        RenderSystem.setTextureText(textureId, page);
    }

    public int getTextureID() {
        return textureId;
    }

    void cleanup() {
        RenderSystem.setTextureText(textureId, null);
    }
}
