// Stand-in for MCEF's browser renderer: only the texture id that the screen binds (each renderer gets its own number; nothing is drawn).
package com.cinemamod.mcef;

import java.util.concurrent.atomic.AtomicInteger;

public class MCEFRenderer {
    private static final AtomicInteger NEXT_TEXTURE_ID = new AtomicInteger(1);

    private final int textureId = NEXT_TEXTURE_ID.getAndIncrement();

    public int getTextureID() {
        return textureId;
    }
}
