/*
 * An error that stopped playback.
 */
package unnamed;

public final class PlaybackException extends Exception {
}
