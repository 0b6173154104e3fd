/*
 * One texture registered with the engine: its id and the wrapper around its SurfaceTexture.
 */
package unnamed;

public final class SurfaceTextureEntry {
    public final long id;
    public final SurfaceTextureWrapper textureWrapper;

    public SurfaceTextureEntry(long id, SurfaceTextureWrapper textureWrapper) {
        this.id = id;
        this.textureWrapper = textureWrapper;
    }

    public void release() {
        textureWrapper.release();
    }
}
