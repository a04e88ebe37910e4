/*
 * A content provider for tests, registered under an authority, that serves canned rows per uri.
 * Tests fill it with rows, and the code under test reads it through the ContentResolver.
 */
package backend;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/**
 * Test helper: a content store of the device (phone book, messages, pictures) that answers a query
 * on a given address with the rows given for it, and any other query with null.
 */
public class DeviceStore extends ContentProvider {
    private final Map<Uri, Object[][]> rows = new HashMap<>();
    private final Map<Uri, String[]> columns = new HashMap<>();

    /** A new, empty store in place of the device's one at this authority. */
    public static DeviceStore at(String authority) {
        // Robolectric creates and starts the provider. The returned object is the one the resolver
        // calls, so rows added to it are seen by queries.
        return Robolectric.setupContentProvider(DeviceStore.class, authority);
    }

    public DeviceStore rows(Uri uri, String[] names, Object[]... values) {
        columns.put(uri, names);
        rows.put(uri, values);
        return this;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        if (!rows.containsKey(uri)) {
            return null;
        }
        // Selection, arguments, projection and sort order are ignored: every row comes back in the
        // given order under the given columns, in a fresh cursor on each call.
        MatrixCursor c = new MatrixCursor(columns.get(uri));
        for (Object[] row : rows.get(uri)) {
            c.addRow(row);
        }
        return c;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
