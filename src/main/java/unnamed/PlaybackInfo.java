/*
 * Holds an immutable snapshot of player state. Every withX method returns a new PlaybackInfo that
 * copies all fields and replaces one or a few. Only the four buffered and position fields are
 * mutable and volatile. getEstimatedPositionUs reads positionUs and positionUpdateTimeMs together
 * and projects the position forward by the elapsed time scaled by speed while isPlaying holds.
 */
package unnamed;

import android.os.SystemClock;

import java.util.List;

public final class PlaybackInfo {
    /**
     * One shared placeholder whose identity comes from a fresh Object; createInitial uses it as
     * both the playing and the loading period.
     */
    public static final MediaPeriodId DUMMY_PERIOD_ID = new MediaPeriodId(new Object());
    public final Timeline timeline;
    public final MediaPeriodId periodId;
    public final long requestedPositionUs;
    public final long requestedContentPositionUs;
    public final int playbackState;
    public final PlaybackException playbackError;
    public final boolean isLoading;

    public final TrackGroupArray trackGroups;
    public final TrackSelectorResult trackSelectorResult;
    public final List staticMetadata;

    public final MediaPeriodId loadingPeriodId;
    public final boolean playWhenReady;
    public final int playbackSuppressionReason;
    public final int repeatMode;
    public final PlaybackParameters playbackParameters;

    /**
     * The only non-final fields; volatile makes writes from another thread visible to
     * getEstimatedPositionUs.
     */
    public volatile long bufferedPositionUs;
    public volatile long totalBufferedDurationUs;
    public volatile long positionUs;
    /**
     * Milliseconds of SystemClock.elapsedRealtime() at the time positionUs was recorded; the
     * projection measures elapsed time from here.
     */
    public volatile long positionUpdateTimeMs;
    public final boolean shuffleModeEnabled;

    /**
     * Stores every argument as given, with no checks. The last five arguments include four longs
     * in a row (buffered, total buffered, position, update time), so a mix-up in their order is
     * not caught by the compiler.
     */
    public PlaybackInfo(Timeline timeline, MediaPeriodId mediaPeriodId, long requestedPositionUs, long requestedContentPositionUs,
                        int playbackState, PlaybackException playbackException, boolean isLoading,
                        TrackGroupArray trackGroupArray, TrackSelectorResult trackSelectorResult, List staticMetadata,
                        MediaPeriodId loadingMediaPeriodId, boolean playWhenReady, int playbackSuppressionReason,
                        int repeatMode, PlaybackParameters playbackParameters, long bufferedPositionUs, long totalBufferedDurationUs,
                        long positionUs, long positionUpdateTimeMs, boolean shuffleModeEnabled) {
        this.timeline = timeline;
        this.periodId = mediaPeriodId;
        this.requestedPositionUs = requestedPositionUs;
        this.requestedContentPositionUs = requestedContentPositionUs;
        this.playbackState = playbackState;
        this.playbackError = playbackException;
        this.isLoading = isLoading;
        this.trackGroups = trackGroupArray;
        this.trackSelectorResult = trackSelectorResult;
        this.staticMetadata = staticMetadata;
        this.loadingPeriodId = loadingMediaPeriodId;
        this.playWhenReady = playWhenReady;
        this.playbackSuppressionReason = playbackSuppressionReason;
        this.repeatMode = repeatMode;
        this.playbackParameters = playbackParameters;
        this.bufferedPositionUs = bufferedPositionUs;
        this.totalBufferedDurationUs = totalBufferedDurationUs;
        this.positionUs = positionUs;
        this.positionUpdateTimeMs = positionUpdateTimeMs;
        this.shuffleModeEnabled = shuffleModeEnabled;
    }

    /**
     * Empty timeline and tracks, placeholder period ids, state 1, no error, not loading, default
     * parameters and all positions zero; only the track selector result comes from the caller.
     */
    public static PlaybackInfo createInitial(TrackSelectorResult emptyTrackSelectorResult) {
        return new PlaybackInfo(
                Timeline.EMPTY,
                DUMMY_PERIOD_ID,
                -9223372036854775807L, // time unset
                0L,
                1,
                null,
                false,
                TrackGroupArray.EMPTY,
                emptyTrackSelectorResult,
                ImmutableList.EMPTY,
                DUMMY_PERIOD_ID,
                false,
                1,
                0,
                PlaybackParameters.DEFAULT,
                0L,
                0L,
                0L,
                0L,
                false
        );
    }

    /**
     * Freezes the projected position into positionUs and stamps it with the current time, so
     * projection in the copy restarts from this point instead of compounding.
     */
    public final PlaybackInfo withEstimatedPosition() {
        return new PlaybackInfo(
                this.timeline,
                this.periodId,
                this.requestedPositionUs,
                this.requestedContentPositionUs,
                this.playbackState,
                this.playbackError,
                this.isLoading,
                this.trackGroups,
                this.trackSelectorResult,
                this.staticMetadata,
                this.loadingPeriodId,
                this.playWhenReady,
                this.playbackSuppressionReason,
                this.repeatMode,
                this.playbackParameters,
                this.bufferedPositionUs,
                this.totalBufferedDurationUs,
                this.getEstimatedPositionUs(),
                SystemClock.elapsedRealtime(),
                this.shuffleModeEnabled
        );
    }

    /**
     * Copies every field and replaces only isLoading.
     */
    public final PlaybackInfo withIsLoading(boolean isLoading) {
        return new PlaybackInfo(
                this.timeline,
                this.periodId,
                this.requestedPositionUs,
                this.requestedContentPositionUs,
                this.playbackState,
                this.playbackError,
                isLoading,
                this.trackGroups,
                this.trackSelectorResult,
                this.staticMetadata,
                this.loadingPeriodId,
                this.playWhenReady,
                this.playbackSuppressionReason,
                this.repeatMode,
                this.playbackParameters,
                this.bufferedPositionUs,
                this.totalBufferedDurationUs,
                this.positionUs,
                this.positionUpdateTimeMs,
                this.shuffleModeEnabled
        );
    }

    /**
     * Copies every field and replaces only the loading period; the playing period stays as it is.
     */
    public final PlaybackInfo withLoadingPeriodId(MediaPeriodId mediaPeriodId) {
        return new PlaybackInfo(
                this.timeline,
                this.periodId,
                this.requestedPositionUs,
                this.requestedContentPositionUs,
                this.playbackState,
                this.playbackError,
                this.isLoading,
                this.trackGroups,
                this.trackSelectorResult,
                this.staticMetadata,
                mediaPeriodId,
                this.playWhenReady,
                this.playbackSuppressionReason,
                this.repeatMode,
                this.playbackParameters,
                this.bufferedPositionUs,
                this.totalBufferedDurationUs,
                this.positionUs,
                this.positionUpdateTimeMs,
                this.shuffleModeEnabled
        );
    }

    /**
     * Replaces the period, requested positions, total buffered duration and tracks, and restamps
     * the update time with the current time. bufferedPositionUs is carried over unchanged.
     */
    public final PlaybackInfo withMediaPeriod(MediaPeriodId mediaPeriodId, long positionUs, long requestedPositionUs,
                                              long requestedContentPositionUs, long totalBufferedDurationUs, TrackGroupArray trackGroups,
                                              TrackSelectorResult trackSelectorResult, List staticMetadata) {
        return new PlaybackInfo(
                this.timeline,
                mediaPeriodId,
                requestedPositionUs,
                requestedContentPositionUs,
                this.playbackState,
                this.playbackError,
                this.isLoading,
                trackGroups,
                trackSelectorResult,
                staticMetadata,
                this.loadingPeriodId,
                this.playWhenReady,
                this.playbackSuppressionReason,
                this.repeatMode,
                this.playbackParameters,
                this.bufferedPositionUs,
                totalBufferedDurationUs,
                positionUs,
                SystemClock.elapsedRealtime(),
                this.shuffleModeEnabled
        );
    }

    /**
     * The argument order (suppression reason, repeat mode, play flag) differs from the
     * constructor's order. All three feed isPlaying except the repeat mode.
     */
    public final PlaybackInfo withPlayWhenReady(int playbackSuppressionReason, int repeatMode, boolean playWhenReady) {
        return new PlaybackInfo(
                this.timeline,
                this.periodId,
                this.requestedPositionUs,
                this.requestedContentPositionUs,
                this.playbackState,
                this.playbackError,
                this.isLoading,
                this.trackGroups,
                this.trackSelectorResult,
                this.staticMetadata,
                this.loadingPeriodId,
                playWhenReady,
                playbackSuppressionReason,
                repeatMode,
                this.playbackParameters,
                this.bufferedPositionUs,
                this.totalBufferedDurationUs,
                this.positionUs,
                this.positionUpdateTimeMs,
                this.shuffleModeEnabled
        );
    }

    /**
     * Copies every field and replaces only the error; pass null to clear it.
     */
    public final PlaybackInfo withPlaybackError(PlaybackException playbackException) {
        return new PlaybackInfo(
                this.timeline,
                this.periodId,
                this.requestedPositionUs,
                this.requestedContentPositionUs,
                this.playbackState,
                playbackException,
                this.isLoading,
                this.trackGroups,
                this.trackSelectorResult,
                this.staticMetadata,
                this.loadingPeriodId,
                this.playWhenReady,
                this.playbackSuppressionReason,
                this.repeatMode,
                this.playbackParameters,
                this.bufferedPositionUs,
                this.totalBufferedDurationUs,
                this.positionUs,
                this.positionUpdateTimeMs,
                this.shuffleModeEnabled
        );
    }

    /**
     * The update time is not restamped, so the new speed is applied to all time elapsed since the
     * last position update.
     */
    public final PlaybackInfo withPlaybackParameters(PlaybackParameters playbackParameters) {
        return new PlaybackInfo(
                this.timeline,
                this.periodId,
                this.requestedPositionUs,
                this.requestedContentPositionUs,
                this.playbackState,
                this.playbackError,
                this.isLoading,
                this.trackGroups,
                this.trackSelectorResult,
                this.staticMetadata,
                this.loadingPeriodId,
                this.playWhenReady,
                this.playbackSuppressionReason,
                this.repeatMode,
                playbackParameters,
                this.bufferedPositionUs,
                this.totalBufferedDurationUs,
                this.positionUs,
                this.positionUpdateTimeMs,
                this.shuffleModeEnabled
        );
    }

    /**
     * Changing the state alone can start or stop projection in getEstimatedPositionUs, because
     * isPlaying checks it.
     */
    public final PlaybackInfo withPlaybackState(int playbackState) {
        return new PlaybackInfo(
                this.timeline,
                this.periodId,
                this.requestedPositionUs,
                this.requestedContentPositionUs,
                playbackState,
                this.playbackError,
                this.isLoading,
                this.trackGroups,
                this.trackSelectorResult,
                this.staticMetadata,
                this.loadingPeriodId,
                this.playWhenReady,
                this.playbackSuppressionReason,
                this.repeatMode,
                this.playbackParameters,
                this.bufferedPositionUs,
                this.totalBufferedDurationUs,
                this.positionUs,
                this.positionUpdateTimeMs,
                this.shuffleModeEnabled
        );
    }

    /**
     * Copies every field and replaces only the shuffle flag.
     */
    public final PlaybackInfo withShuffleModeEnabled(boolean shuffleModeEnabled) {
        return new PlaybackInfo(
                this.timeline,
                this.periodId,
                this.requestedPositionUs,
                this.requestedContentPositionUs,
                this.playbackState,
                this.playbackError,
                this.isLoading,
                this.trackGroups,
                this.trackSelectorResult,
                this.staticMetadata,
                this.loadingPeriodId,
                this.playWhenReady,
                this.playbackSuppressionReason,
                this.repeatMode,
                this.playbackParameters,
                this.bufferedPositionUs,
                this.totalBufferedDurationUs,
                this.positionUs,
                this.positionUpdateTimeMs,
                shuffleModeEnabled
        );
    }

    /**
     * Only the timeline changes; the period ids are kept even if they no longer appear in the new
     * timeline.
     */
    public final PlaybackInfo withTimeline(Timeline timeline) {
        return new PlaybackInfo(
                timeline,
                this.periodId,
                this.requestedPositionUs,
                this.requestedContentPositionUs,
                this.playbackState,
                this.playbackError,
                this.isLoading,
                this.trackGroups,
                this.trackSelectorResult,
                this.staticMetadata,
                this.loadingPeriodId,
                this.playWhenReady,
                this.playbackSuppressionReason,
                this.repeatMode,
                this.playbackParameters,
                this.bufferedPositionUs,
                this.totalBufferedDurationUs,
                this.positionUs,
                this.positionUpdateTimeMs,
                this.shuffleModeEnabled
        );
    }

    /**
     * When not playing, returns the stored position unchanged. Otherwise the stored position is
     * taken to milliseconds, elapsed real time times speed is added, and the sum is taken back to
     * microseconds. Example: 1,000 ms elapsed at speed 1.5 adds 1,500 ms.
     */
    public final long getEstimatedPositionUs() {
        if (!this.isPlaying()) {
            return this.positionUs;
        }
        long position;
        long updateTime;
        // Rereads until the update time is unchanged across the read, so the position is taken
        // under a single update time even if another thread writes meanwhile.
        do {
            updateTime = this.positionUpdateTimeMs;
            position = this.positionUs;
        } while (updateTime != this.positionUpdateTimeMs);

        long elapsedMs = SystemClock.elapsedRealtime() - updateTime;
        long baseMs = Util.usToMs(position);
        // speed is a float, so the product is computed in float and truncated toward zero.
        long scaledMs = (long) (elapsedMs * this.playbackParameters.speed);
        return Util.msToUs(baseMs + scaledMs);
    }

    public final boolean isPlaying() {
        // Playing means the state equals 3, playWhenReady is true and playbackSuppressionReason is
        // 0; any other combination freezes the reported position.
        return this.playbackState == 3 && this.playWhenReady && this.playbackSuppressionReason == 0;
    }
}
