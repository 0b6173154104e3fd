/*
 * Converts between microseconds and milliseconds.
 */
package unnamed;

public final class Util {
    public static long usToMs(long timeUs) {
        return timeUs / 1000;
    }

    public static long msToUs(long timeMs) {
        return timeMs * 1000;
    }
}
