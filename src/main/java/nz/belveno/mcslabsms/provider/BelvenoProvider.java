/*
 * Serves the app's SQLite tables through content URIs. ProviderInfo resolves each URI to a table
 * name and tells whether it ends in a row id, and every operation then runs against the one
 * database obtained in onCreate through DbHelper. Insert, query, update and delete are
 * synchronized, so one instance handles one call at a time. A URI that names no table yields 0,
 * null or an EmptyCursor without touching the database. Changes are announced through the
 * ContentResolver so that cursors registered in query reload.
 */
package nz.belveno.mcslabsms.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nz.belveno.mcslabsms.database.BelvenoDatabaseSchema;
import nz.norberel.DatabaseHelper.DbHelper;

public class BelvenoProvider extends ContentProvider {
    /**
     * Set in onCreate, which Android calls before the other methods, and shared by every
     * operation.
     */
    private DbHelper mDbHelper;
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = ProviderInfo.getTable(uri);
        if (table == null || table.trim().length() == 0) return 0;
        if(ProviderInfo.hasID(uri)) {
            // E.g. selection "Barcode=?" with args ["X"] on tblSample/7 becomes "Barcode=? AND
            // _id=?" with ["X", "7"]; with no selection it becomes " _id=?". The id is added as
            // the last argument because its placeholder is appended last.
            selection = (selection != null && selection.trim().length() != 0)? selection + " AND " : " ";
            selection += Contract.Common.ID + "=?";
            // Copied into a list because the caller's array cannot grow.
            List<String> args = selectionArgs != null ? new ArrayList<String>(Arrays.asList(selectionArgs)) : new ArrayList<String>();
            args.add(String.valueOf(ContentUris.parseId(uri)));
            selectionArgs = args.toArray(new String[0]);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return mDbHelper.getDatabase().delete(table, selection, selectionArgs);
    }

    @Override
    public String getType(final Uri uri) {
        return ProviderInfo.getType(uri);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String table = ProviderInfo.getTable(uri);
        if(table == null || table.trim().length() == 0) return null;
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, which makes this method
        // return null.
        long id = mDbHelper.getDatabase().insert(table, null, values);
        if(id > -1) {
            // The returned URI is rebuilt from the table name and the new id rather than the
            // incoming URI, e.g. tblSample and 12 give the path tblSample/12 under AUTHORITY.
            uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(Contract.AUTHORITY).path(table + "/" + id).build();
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return id > -1 ? uri : null;
    }

    @Override
    public boolean onCreate() {
        // Guarded so a repeated call keeps the existing helper; returning false reports that the
        // provider failed to load.
        if(mDbHelper == null) mDbHelper = DbHelper.getInstance(new BelvenoDatabaseSchema(getContext()), false);
        return mDbHelper != null;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String table = ProviderInfo.getTable(uri);
        // An empty cursor rather than null, so callers can iterate it without a null check.
        if(table == null || table.trim().length() == 0) return new EmptyCursor();
        builder.setTables(table);
        // The id is a parsed long written straight into the WHERE clause; SQLiteQueryBuilder ANDs
        // it with the caller's selection.
        if(ProviderInfo.hasID(uri)) builder.appendWhere(Contract.Common.ID + "=" + ContentUris.parseId(uri));
        Cursor cursor = builder.query(mDbHelper.getDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor for this URI and its descendants, so a notifyChange on tblSample/12
        // from insert also reaches a cursor opened on tblSample.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Builds the id filter the same way delete does.
        String table = ProviderInfo.getTable(uri);
        if (table == null || table.trim().length() == 0) return 0;
        if(ProviderInfo.hasID(uri)) {
            selection = (selection != null && selection.trim().length() != 0)? selection + " AND " : " ";
            selection += Contract.Common.ID + "=?";
            List<String> args = selectionArgs != null ? new ArrayList<String>(Arrays.asList(selectionArgs)) : new ArrayList<String>();
            args.add(String.valueOf(ContentUris.parseId(uri)));
            selectionArgs = args.toArray(new String[0]);
        }
        int count = mDbHelper.getDatabase().update(table, values, selection, selectionArgs);
        // Observers are told only when at least one row changed.
        if(count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
