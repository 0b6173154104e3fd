/*
 * TrackInfo's argument rules, and equality with a matching hash.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class TrackInfoTest {
    private final Format format = new Format();
    private final Format alternate = new Format();

    @Test
    public void refusesBadArgumentsAndComparesAllFields() {
        // Fourth and fifth arguments of 1 and 1 are refused, while 0 and 1024 are accepted below.
        assertThrows(IllegalArgumentException.class, () -> new TrackInfo("a", format, alternate, 1, 1));
        // An empty first argument is refused.
        assertThrows(IllegalArgumentException.class, () -> new TrackInfo("", format, alternate, 0, 0));
        // A null format fails with a NullPointerException, not an IllegalArgumentException.
        assertThrows(NullPointerException.class, () -> new TrackInfo("a", null, alternate, 0, 0));

        TrackInfo track = new TrackInfo("a", format, alternate, 0, 1024);
        TrackInfo same = new TrackInfo("a", format, alternate, 0, 1024);
        assertEquals(track, same);
        assertEquals(track.hashCode(), same.hashCode());
        // Changing only the third argument to the first format is enough to break equality.
        assertNotEquals(track, new TrackInfo("a", format, format, 0, 1024));
    }
}
