/*
 * Holds a track id, two Formats and start and end trim counts. The constructor requires that at
 * most one trim is non-zero and that the id is not empty. It rejects null Formats by calling
 * getClass on them. equals and hashCode both use all five fields, so equal objects hash alike.
 */
package unnamed;

import android.text.TextUtils;

public final class TrackInfo {
    public final String id;
    public final Format format;
    public final Format alternateFormat;
    public final int startTrim;
    public final int endTrim;

    public TrackInfo(String id, Format format, Format alternateFormat, int startTrim, int endTrim) {
        // Both trims may be zero, but not both non-zero.
        Checks.checkArgument(startTrim == 0 || endTrim == 0);
        Checks.checkArgument(!TextUtils.isEmpty(id));
        this.id = id;
        // getClass throws NullPointerException for a null format, before any field is assigned.
        format.getClass();
        this.format = format;
        alternateFormat.getClass();
        this.alternateFormat = alternateFormat;
        this.startTrim = startTrim;
        this.endTrim = endTrim;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || TrackInfo.class != other.getClass()) {
            return false;
        }
        TrackInfo that = (TrackInfo) other;
        if (this.startTrim != that.startTrim || this.endTrim != that.endTrim || !this.id.equals(that.id) || !this.format.equals(that.format) || !this.alternateFormat.equals(that.alternateFormat)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the trims, then id, format and alternateFormat, using 31 as the multiplier, over
        // the same fields equals compares.
        return this.alternateFormat.hashCode() + (this.format.hashCode() + HashUtil.combine(((527 + this.startTrim) * 31 + this.endTrim) * 31, this.id, 31)) * 31;
    }
}
