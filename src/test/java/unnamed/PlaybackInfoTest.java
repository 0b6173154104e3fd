/*
 * The estimated position: projected while playing, repeating too, held when paused or suppressed,
 * scaled by speed, and restamped by withEstimatedPosition.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PlaybackInfoTest {
    /**
     * The base state stamps 1,000,000 µs as its position; every estimate below is that position
     * plus the clock time advanced since, scaled by speed, unless the state holds still.
     */
    private final PlaybackInfo playing = PlaybackInfo.createInitial(new TrackSelectorResult())
            .withPlaybackState(3)
            .withPlayWhenReady(0, 0, true)
            .withMediaPeriod(new MediaPeriodId("period"), 1_000_000, 0, 0, 0, TrackGroupArray.EMPTY, null, ImmutableList.EMPTY);

    @Test
    public void positionMovesOnWhilePlaying() {
        // Changing only the second argument to 2 must not stop the projection, so both states
        // reach the same value.
        PlaybackInfo repeating = playing.withPlayWhenReady(0, 2, true);
        // This moves Robolectric's shadowed clock by one second, which is the elapsed time each
        // estimate in this test adds.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        assertEquals(2_000_000, playing.getEstimatedPositionUs());
        assertEquals(2_000_000, repeating.getEstimatedPositionUs());
    }

    @Test
    public void pausedHoldsFasterScalesAndFrozenRestamps() {
        // Both paused (third argument false) and suppressed (first argument 1) states are expected
        // to ignore the elapsed second.
        PlaybackInfo paused = playing.withPlayWhenReady(0, 0, false);
        PlaybackInfo suppressed = playing.withPlayWhenReady(1, 0, true);
        PlaybackInfo faster = playing.withPlaybackParameters(new PlaybackParameters(1.5f));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        assertEquals(1_000_000, paused.getEstimatedPositionUs());
        assertEquals(1_000_000, suppressed.getEstimatedPositionUs());
        // At speed 1.5, one second adds 1,500,000 µs: 1,000,000 + 1,500,000 = 2,500,000.
        assertEquals(2_500_000, faster.getEstimatedPositionUs());
        // Restamped after the first second at 2,000,000 µs, so one more second gives 3,000,000.
        PlaybackInfo frozen = playing.withEstimatedPosition();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        assertEquals(3_000_000, frozen.getEstimatedPositionUs());
    }
}
