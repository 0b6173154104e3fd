/*
 * The track groups of a period; EMPTY holds none.
 */
package unnamed;

public final class TrackGroupArray {
    public static final TrackGroupArray EMPTY = new TrackGroupArray();
}
