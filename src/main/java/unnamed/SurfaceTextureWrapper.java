/*
 * Wraps a SurfaceTexture; surfaceTexture() returns null once release() has released it.
 */
package unnamed;

import android.graphics.SurfaceTexture;

public final class SurfaceTextureWrapper {
    private SurfaceTexture surfaceTexture;

    public SurfaceTextureWrapper(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    /**
     * Callers must expect null here once release has run.
     */
    public synchronized SurfaceTexture surfaceTexture() {
        return surfaceTexture;
    }

    /**
     * A second call does nothing because of the null check, and the shared lock means a concurrent
     * surfaceTexture() sees either the live texture or null.
     */
    public synchronized void release() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }
}
