package nz.norberel.DatabaseHelper.Interfaces;


/**
 * Told when an existing database file is opened at another schema version.
 */
public interface OnDatabaseUpdateListener {
    int getCount();

    void onUpgrade(int oldVersion, int newVersion);
}
