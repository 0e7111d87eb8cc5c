/*
 * Replacement for the support library's android.support.media.tv.Channel (support-tv-provider is
 * not served): only the members this app calls, on the platform's TvContract.Channels columns.
 */
package android.support.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;

public final class Channel {
    private final ContentValues values;

    private Channel(ContentValues values) {
        this.values = values;
    }

    /**
     * Only the _id and browsable columns are read here; the support library's fromCursor also
     * copies the other channel columns present in the cursor.
     */
    public static Channel fromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        int id = cursor.getColumnIndex(TvContract.Channels._ID);
        if (id >= 0) {
            values.put(TvContract.Channels._ID, cursor.getLong(id));
        }
        int browsable = cursor.getColumnIndex(TvContract.Channels.COLUMN_BROWSABLE);
        if (browsable >= 0) {
            values.put(TvContract.Channels.COLUMN_BROWSABLE, cursor.getInt(browsable));
        }
        return new Channel(values);
    }

    public long getId() {
        Long id = values.getAsLong(TvContract.Channels._ID);
        return id == null ? -1 : id;
    }

    public boolean isBrowsable() {
        Integer browsable = values.getAsInteger(TvContract.Channels.COLUMN_BROWSABLE);
        return browsable != null && browsable == 1;
    }

    public ContentValues toContentValues() {
        return new ContentValues(values);
    }

    public static final class Builder {
        private final ContentValues values = new ContentValues();

        public Builder setType(String type) {
            values.put(TvContract.Channels.COLUMN_TYPE, type);
            return this;
        }

        public Builder setDisplayName(String displayName) {
            values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, displayName);
            return this;
        }

        public Builder setTransient(boolean value) {
            values.put(TvContract.Channels.COLUMN_TRANSIENT, value ? 1 : 0);
            return this;
        }

        public Builder setAppLinkIntentUri(Uri uri) {
            values.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, uri == null ? null : uri.toString());
            return this;
        }

        public Channel build() {
            return new Channel(new ContentValues(values));
        }
    }
}
