/*
 * The media timeline a player plays; EMPTY is the timeline with nothing in it.
 */
package unnamed;

public final class Timeline {
    public static final Timeline EMPTY = new Timeline();
}
