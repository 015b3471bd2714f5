/*
 * Base for records stored through the app's content provider. Each object holds one DataRow whose
 * columns come from the subclass's getColumns, plus an id string that stays null until the row
 * exists in the provider. The id constructor loads the row by URI; save inserts when there is no
 * id and keeps the new one, otherwise it updates; delete removes the provider row and resets the
 * object to unsaved.
 */
package nz.belveno.mcslabsms.fast.types;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import nz.belveno.mcslabsms.provider.Contract;
import nz.renleto.datatable.DataRow;
import nz.renleto.datatable.DataTable;
import nz.norberel.helpers.StringHelpers;

public abstract class FastObject {
    private String mID;
    private Context mContext;
    private DataRow mDataRow;
    private ContentResolver mContentResolver;

    public FastObject(Context context) {
        mContext = context;
        // makeDataRow calls the abstract getColumns from this constructor, before any subclass
        // field initialisers have run, so implementations must not depend on their own instance
        // fields.
        makeDataRow();
        mContentResolver = context.getContentResolver();
    }

    public FastObject(Context context, String id) {
        this(context);
        // A blank or non-numeric id leaves the object unsaved with an empty row, so a later save
        // inserts a new record.
        if(id == null || id.trim().length() == 0) return;

        if(!StringHelpers.isLong(id)) {
            return;
        }

        // The id is kept even when the query below finds no row, so save will then update, change
        // nothing and return false.
        mID = id;

        Cursor cursor = mContentResolver.query(Contract.getUri(getTable(), id), getColumns(), null, null, null);
        if (cursor.moveToFirst()) {
            mDataRow.fromCursor(cursor);
        }
        cursor.close();
    }

    public abstract String getTable();
    public abstract String[] getColumns();

    public ContentResolver getContentResolver() {
        return mContentResolver;
    }

    public Context getContext() {
        return mContext;
    }

    private void makeDataRow() {
        DataTable table = new DataTable();
        table.Columns.addAll(getColumns());
        mDataRow = table.newRow();
    }

    public boolean save() {
        ContentValues values = mDataRow.getContentValues();
        boolean result = false;

        if(mID == null) {
            Uri uri = mContentResolver.insert(Contract.getUri(getTable()), values);
            if(uri == null) {
                return false;
            } else {
                // parseId returns -1 when the returned URI has no last path segment, which is
                // treated as a failed insert.
                long id = ContentUris.parseId(uri);
                if(id == -1) {
                    return false;
                } else {
                    mID = String.valueOf(id);
                    return true;
                }
            }
        } else {
            // An update counts as success only if at least one row changed.
            result = mContentResolver.update(Contract.getUri(getTable(), mID), values, null, null) > 0;
        }

        return result;
    }

    public boolean delete() {
        if(mID == null) {
            // An object that was never saved just has its row values cleared and reports success.
            mDataRow.clear();
            return true;
        }

        int count = mContentResolver.delete(Contract.getUri(getTable(), mID), null, null);
        // When nothing was deleted, the row values and the id are left untouched.
        if(count == 0) {
            return false;
        } else {
            mDataRow.clear();
            mID = null;

            return true;
        }
    }
}
