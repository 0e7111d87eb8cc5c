/*
 * Stand-in for the TV's programme provider (the "android.media.tv" authority), which Robolectric
 * lacks: keeps channels, preview programs, watch-next programs and programs in memory by their
 * TvContract URIs (insert, query by id or table, update, delete) and takes channel logos through
 * openFile. Registered by the start command and by tests with install().
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class TvProviderStandIn extends ContentProvider {
    private final Map<String, TreeMap<Long, ContentValues>> tables = new HashMap<>();
    private final Map<Long, File> logos = new HashMap<>();
    private long nextId = 1;

    public static TvProviderStandIn install() {
        return Robolectric.setupContentProvider(TvProviderStandIn.class, TvContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The rows of a table ("channel", "preview_program", "watch_next_program", "program"). */
    public synchronized List<ContentValues> rows(String table) {
        return new ArrayList<>(table(table).values());
    }

    /** The logo file stored for a channel, or null. */
    public synchronized File logo(long channelId) {
        return logos.get(channelId);
    }

    private TreeMap<Long, ContentValues> table(String name) {
        TreeMap<Long, ContentValues> table = tables.get(name);
        if (table == null) {
            table = new TreeMap<>();
            tables.put(name, table);
        }
        return table;
    }

    private static Long idOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 1 ? Long.valueOf(segments.get(1)) : null;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        TreeMap<Long, ContentValues> table = table(uri.getPathSegments().get(0));
        Long id = idOf(uri);
        List<ContentValues> rows = new ArrayList<>();
        for (ContentValues row : table.values()) {
            if (id == null || id.equals(row.getAsLong(TvContract.BaseTvColumns._ID))) {
                rows.add(row);
            }
        }
        String[] columns = projection;
        if (columns == null) {
            Set<String> names = new LinkedHashSet<>();
            names.add(TvContract.BaseTvColumns._ID);
            for (ContentValues row : rows) {
                names.addAll(row.keySet());
            }
            columns = names.toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        ContentValues row = new ContentValues(values);
        row.put(TvContract.BaseTvColumns._ID, id);
        row.put(TvContract.BaseTvColumns.COLUMN_PACKAGE_NAME, getCallingPackage() == null ? getContext().getPackageName() : getCallingPackage());
        if (TvContract.Channels.CONTENT_URI.equals(uri) && !row.containsKey(TvContract.Channels.COLUMN_BROWSABLE)) {
            row.put(TvContract.Channels.COLUMN_BROWSABLE, 0);
        }
        table(uri.getPathSegments().get(0)).put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * As in query, the selection is ignored here, so an update on a table URI without an id
     * changes every row of that table.
     */
    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        TreeMap<Long, ContentValues> table = table(uri.getPathSegments().get(0));
        Long id = idOf(uri);
        int count = 0;
        for (Map.Entry<Long, ContentValues> row : table.entrySet()) {
            if (id == null || id.equals(row.getKey())) {
                row.getValue().putAll(values);
                count++;
            }
        }
        return count;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        TreeMap<Long, ContentValues> table = table(uri.getPathSegments().get(0));
        Long id = idOf(uri);
        if (id == null) {
            int count = table.size();
            table.clear();
            return count;
        }
        return table.remove(id) == null ? 0 : 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        long channelId = idOf(uri);
        File file = logos.get(channelId);
        if (file == null) {
            try {
                file = File.createTempFile("channel-logo-" + channelId, ".png");
            } catch (IOException e) {
                throw new java.io.FileNotFoundException(e.getMessage());
            }
            file.deleteOnExit();
            logos.put(channelId, file);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }
}
