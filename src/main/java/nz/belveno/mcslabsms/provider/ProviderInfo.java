package nz.belveno.mcslabsms.provider;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

import nz.norberel.helpers.StringHelpers;

/**
 * Reads BelvenoProvider's URIs: content://nz.belveno.mcs.provider.data/tblX names a table and
 * .../tblX/7 one of its rows.
 */
public class ProviderInfo {
    private static final List<String> TABLES = Arrays.asList(Contract.RESULT, Contract.SPECIES,
            Contract.LOCATION, Contract.TRACK, Contract.ATTACHMENT, Contract.SAMPLE, Contract.RECORD,
            Contract.SITE, Contract.SYNC, Contract.SYNC_FILE);

    /**
     * The table named by the first path segment, or null when it is none of Contract's tables.
     */
    public static String getTable(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty() || !TABLES.contains(segments.get(0))) {
            return null;
        }
        return segments.get(0);
    }

    /**
     * True when a numeric row id follows the table.
     */
    public static boolean hasID(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 1 && StringHelpers.isLong(segments.get(1));
    }

    /**
     * A directory MIME type for a table, an item type for a row, null for an unknown table.
     */
    public static String getType(Uri uri) {
        String table = getTable(uri);
        if (table == null) {
            return null;
        }
        return (hasID(uri) ? ContentResolver.CURSOR_ITEM_BASE_TYPE : ContentResolver.CURSOR_DIR_BASE_TYPE)
                + "/vnd." + Contract.AUTHORITY + "." + table;
    }
}
