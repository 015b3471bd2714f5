package nz.norberel.DatabaseHelper.Interfaces;

import nz.norberel.DatabaseHelper.DbHelper;

/**
 * Told once, when the helper has opened its database for the first time.
 */
public interface OnDatabaseLoadedListener {
    void onDatabaseLoaded(DbHelper dbHelper);
}
