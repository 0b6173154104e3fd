/*
 * The caller's track selection, carried by PlaybackInfo as it is.
 */
package unnamed;

public final class TrackSelectorResult {
}
