/*
 * Reads the "_data" column from the first row of a content query on a Uri. Returns null when there
 * is no row or the query fails.
 */
package app.media;

import android.database.Cursor;
import android.net.Uri;

import com.facebook.react.bridge.ReactApplicationContext;

public final class MediaPathResolver {
    public static String getDataColumn(ReactApplicationContext context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String[] projection = {"_data"};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow("_data");
                return cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
