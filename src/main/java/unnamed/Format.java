/*
 * The format of a track; TrackInfo only compares and hashes it.
 */
package unnamed;

public final class Format {
}
