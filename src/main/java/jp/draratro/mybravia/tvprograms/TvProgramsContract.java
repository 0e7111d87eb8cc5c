package jp.draratro.mybravia.tvprograms;

import android.media.tv.TvContract;
import android.net.Uri;

/**
 * The TV provider's programmes that the app keeps a copy of.
 */
public final class TvProgramsContract {

    /**
     * The same URI as TvContract.Programs, kept beside the projection that is used with it.
     */
    public static final Uri CONTENT_URI = TvContract.Programs.CONTENT_URI;

    /** Read in this order by TvProgramDbLoader. */
    public static final String[] PROJECTION = {
            TvContract.Programs._ID,
            TvContract.Programs.COLUMN_CHANNEL_ID,
            TvContract.Programs.COLUMN_TITLE,
            TvContract.Programs.COLUMN_START_TIME_UTC_MILLIS,
            TvContract.Programs.COLUMN_END_TIME_UTC_MILLIS
    };
}
