/*
 * Base for a single record backed by a content provider; subclasses supply the URIs, table name
 * and column list. The constructor builds a one-row DataTable from getColumns and, given a numeric
 * id, loads that record into it. save inserts when no id is held and adopts the provider's new id;
 * otherwise it updates by id. delete removes the record by id and clears the local values.
 */
package nz.renleto.fast.types;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import nz.renleto.datatable.DataRow;
import nz.renleto.datatable.DataTable;
import nz.norberel.helpers.StringHelpers;

/**
 * Represents the simplest possible object returned from a content provider
 */
public abstract class FastObject {
    /**
     * Null means the record is not yet stored, so save inserts. It is set from the constructor's
     * id or from a successful insert.
     */
    private String mID;
    private DataRow mDataRow;
    private ContentResolver mContentResolver;
    private Context mContext;

    public FastObject(Context context) {
        mContext = context;
        // getColumns is called here, before any subclass constructor body runs, so it must not
        // depend on subclass fields.
        makeDataRow();
        mContentResolver = mContext.getContentResolver();
    }

    public FastObject(Context context, String id) {
        this(context);
        // A blank or non-numeric id such as "abc" leaves mID null, so a later save inserts instead
        // of updating.
        if (id == null || id.trim().length() == 0) {
            return;
        }
        if (!StringHelpers.isLong(id)) {
            return;
        }

        mID = id;
        // The URI alone selects the record. mID is kept even when no row is found, so a later save
        // updates and returns false if nothing matches.
        Cursor cursor = mContentResolver.query(getUri(getTable(), mID), getColumns(), null, null, null);
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            // Only the first returned row is copied.
            mDataRow.fromCursor(cursor);
        }
        cursor.close();
    }

    public ContentResolver getContentResolver() {
        return mContentResolver;
    }

    public Context getContext() {
        return mContext;
    }

    abstract public Uri getUri(String contentEndpoint);
    abstract public Uri getUri(String contentEndpoint, String id);
    abstract public String getTable();
    abstract public String[] getColumns();

    private void makeDataRow() {
        DataTable dataTable = new DataTable();
        dataTable.Columns.addAll(getColumns());
        mDataRow = dataTable.newRow();
    }

    public boolean save() {
        ContentValues values = mDataRow.getContentValues();

        if (mID == null) {
            Uri insert = mContentResolver.insert(getUri(getTable()), values);
            if (insert == null) {
                return false;
            }
            long newID = ContentUris.parseId(insert);
            // A parsed id of -1 counts as failure, and mID stays null.
            if (newID == -1) {
                return false;
            }
            mID = String.valueOf(newID);
            return true;
        } else {
            int count = mContentResolver.update(getUri(getTable(), mID), values, null, null);
            return count > 0;
        }
    }

    public boolean delete() {
        if (mID == null) {
            // Nothing was stored, so only the local values are cleared.
            mDataRow.clear();
            return true;
        }
        int count = mContentResolver.delete(getUri(getTable(), mID), null, null);
        if (count == 0) {
            // When nothing was deleted, both the id and the values stay as they were.
            return false;
        }
        mDataRow.clear();
        mID = null;
        return true;
    }
}
