/*
 * Stand-in for the Flutter engine's renderer, which no registry serves: it only creates
 * SurfaceTextures for plug-ins and gives them the ids 0, 1, ... in turn. Nothing is drawn.
 */
package io.flutter.embedding.engine.renderer;

import android.graphics.SurfaceTexture;

import unnamed.SurfaceTextureEntry;
import unnamed.SurfaceTextureWrapper;
import unnamed.TextureRegistry;

public final class FlutterRenderer implements TextureRegistry {
    private long nextId = 0;

    @Override
    public synchronized SurfaceTextureEntry createSurfaceTexture() {
        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        return new SurfaceTextureEntry(nextId++, new SurfaceTextureWrapper(surfaceTexture));
    }
}
