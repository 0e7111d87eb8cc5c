/*
 * Replacement for the support library's android.support.media.tv.TvContractCompat (support-tv-provider
 * is not served): only the members this app calls, on the platform's android.media.tv.TvContract.
 */
package android.support.media.tv;

import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;

/**
 * Each member forwards to the platform's TvContract, which has them only from API 26 on; the
 * support library builds these URIs from its own constants.
 */
public final class TvContractCompat {
    public static final String EXTRA_WATCH_NEXT_PROGRAM_ID = TvContract.EXTRA_WATCH_NEXT_PROGRAM_ID;

    public static Uri buildChannelUri(long channelId) {
        return TvContract.buildChannelUri(channelId);
    }

    public static Uri buildPreviewProgramUri(long previewProgramId) {
        return TvContract.buildPreviewProgramUri(previewProgramId);
    }

    public static Uri buildWatchNextProgramUri(long watchNextProgramId) {
        return TvContract.buildWatchNextProgramUri(watchNextProgramId);
    }

    public static void requestChannelBrowsable(Context context, long channelId) {
        TvContract.requestChannelBrowsable(context, channelId);
    }

    public static final class Channels {
        public static final Uri CONTENT_URI = TvContract.Channels.CONTENT_URI;
    }

    public static final class PreviewPrograms {
        public static final Uri CONTENT_URI = TvContract.PreviewPrograms.CONTENT_URI;
    }

    public static final class WatchNextPrograms {
        public static final Uri CONTENT_URI = TvContract.WatchNextPrograms.CONTENT_URI;
    }
}
