/*
 * The engine's texture registry, handed to plug-ins; FlutterRenderer implements it.
 */
package unnamed;

public interface TextureRegistry {
    SurfaceTextureEntry createSurfaceTexture();
}
