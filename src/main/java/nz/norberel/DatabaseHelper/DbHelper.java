package nz.norberel.DatabaseHelper;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import nz.norberel.DatabaseHelper.Interfaces.OnDatabaseLoadedListener;
import nz.norberel.DatabaseHelper.Interfaces.OnDatabaseUpdateListener;
import nz.norberel.DatabaseHelper.Types.DatabaseLocation;
import nz.norberel.DatabaseHelper.Types.DatabaseSchema;
import nz.norberel.DatabaseHelper.Types.QueryBuilder;
import nz.norberel.DatabaseHelper.Types.SQLiteDeleteStatement;
import nz.norberel.DatabaseHelper.Types.SQLiteInsertStatement;
import nz.norberel.DatabaseHelper.Types.SQLiteSelectStatement;
import nz.norberel.DatabaseHelper.Types.SQLiteStatement;
import nz.norberel.DatabaseHelper.Types.SQLiteUpdateStatement;
import nz.norberel.helpers.SDCardSQLiteOpenHelper;
import nz.renleto.datatable.DataTable;

/**
 * One helper per database file, over one connection that is opened on demand and reopened after
 * close(). A new file gets the schema's create scripts; a file at an older version gets them again
 * when the schema says CreateOnUpdate, and the schema's upgrade listener is told.
 */
public class DbHelper {
    private static final String TAG = "DbHelper";
    private static final Map<String, DbHelper> sInstances = new HashMap<>();
    /** Application context of the last schema that had one, for schemas without a place. */
    private static Context sContext;

    private final DatabaseSchema mSchema;
    private final SDCardSQLiteOpenHelper mOpenHelper;
    private OnDatabaseLoadedListener mLoadedListener;

    public static DbHelper getInstance(DatabaseSchema schema) {
        return getInstance(schema, false, null);
    }

    public static DbHelper getInstance(DatabaseSchema schema, boolean deleteDatabaseFile) {
        return getInstance(schema, deleteDatabaseFile, null);
    }

    public static DbHelper getInstance(DatabaseSchema schema, OnDatabaseLoadedListener listener) {
        return getInstance(schema, false, listener);
    }

    /**
     * @param deleteDatabaseFile deletes the file first, so the database is created anew.
     * @param listener told once the database has been opened.
     */
    public static synchronized DbHelper getInstance(DatabaseSchema schema, boolean deleteDatabaseFile, OnDatabaseLoadedListener listener) {
        if (schema.Context != null) {
            sContext = schema.Context.getApplicationContext();
        }
        File file = getFile(schema);
        DbHelper helper = sInstances.get(file.getAbsolutePath());
        if (helper == null || deleteDatabaseFile) {
            if (helper != null) {
                helper.mOpenHelper.close();
            }
            if (deleteDatabaseFile) {
                SQLiteDatabase.deleteDatabase(file);
            }
            helper = new DbHelper(schema, file);
            sInstances.put(file.getAbsolutePath(), helper);
        }
        if (listener != null) {
            helper.mLoadedListener = listener;
            helper.getDatabase();
        }
        return helper;
    }

    private static File getFile(DatabaseSchema schema) {
        if (schema.Location == DatabaseLocation.Directory && schema.Directory != null) {
            return new File(schema.Directory, schema.Name);
        }
        if (sContext != null) {
            return sContext.getDatabasePath(schema.Name);
        }
        return new File(System.getProperty("java.io.tmpdir"), schema.Name);
    }

    private DbHelper(DatabaseSchema schema, File file) {
        mSchema = schema;
        mOpenHelper = new SDCardSQLiteOpenHelper(file.getParent(), file.getName(), schema.CursorFactory, schema.Version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String script : mSchema.OnCreateScripts) {
                    db.execSQL(script);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (mSchema.CreateOnUpdate) {
                    onCreate(db);
                }
                OnDatabaseUpdateListener listener = mSchema.getUpgradeListener();
                if (listener != null) {
                    listener.onUpgrade(oldVersion, newVersion);
                }
            }
        };
    }

    /**
     * The open connection, opened first when needed.
     */
    public synchronized SQLiteDatabase getDatabase() {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (mLoadedListener != null) {
            OnDatabaseLoadedListener listener = mLoadedListener;
            mLoadedListener = null;
            listener.onDatabaseLoaded(this);
        }
        return db;
    }

    /**
     * Closes the connection unless the schema keeps it open or a transaction is under way; the
     * next call opens it again.
     */
    public synchronized void close() {
        if (!mSchema.IgnoreForceClose) {
            mOpenHelper.close();
        }
    }

    /**
     * The first column of the first row, or null for no row, SQL NULL or a failed query.
     */
    public String getScalar(String sql, String... args) {
        try (Cursor cursor = getDatabase().rawQuery(sql, args)) {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : null;
        } catch (SQLException e) {
            Log.e(TAG, "getScalar failed: " + sql, e);
            return null;
        }
    }

    public String getScalar(QueryBuilder query) {
        return getScalar(query.toString());
    }

    /**
     * The first column of every row, NULLs left out; empty for a failed query.
     */
    public String[] getColumn(String sql, String... args) {
        try (Cursor cursor = getDatabase().rawQuery(sql, args)) {
            return SQLiteSelectStatement.readColumn(cursor);
        } catch (SQLException e) {
            Log.e(TAG, "getColumn failed: " + sql, e);
            return new String[0];
        }
    }

    /**
     * Every row and column, or null for a failed query.
     */
    public DataTable getDataTable(String sql, String... args) {
        try (Cursor cursor = getDatabase().rawQuery(sql, args)) {
            return DataTable.fromCursor(cursor);
        } catch (SQLException e) {
            Log.e(TAG, "getDataTable failed: " + sql, e);
            return null;
        }
    }

    /**
     * Runs a statement that returns nothing; a failure throws, so that a caller's transaction can
     * roll back.
     */
    public void execute(String sql, Object... args) {
        getDatabase().execSQL(sql, args);
    }

    public <T extends SQLiteStatement> T Execute(T statement) {
        return Execute(false, statement);
    }

    /**
     * Runs an insert, update, delete or select statement and keeps its result in it.
     *
     * @param runAsync runs it on a background thread; the result then comes through the
     *                 statement's listener.
     */
    public <T extends SQLiteStatement> T Execute(boolean runAsync, final T statement) {
        if (runAsync) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    Execute(false, statement);
                }
            });
            return statement;
        }
        SQLiteDatabase db = getDatabase();
        try {
            if (statement instanceof SQLiteInsertStatement) {
                ((SQLiteInsertStatement) statement).setResult(
                        db.insert(statement.getTable(), null, statement.getContentValues()));
            } else if (statement instanceof SQLiteUpdateStatement) {
                ((SQLiteUpdateStatement) statement).setResult(db.update(statement.getTable(),
                        statement.getContentValues(), statement.getWhereClause(), statement.getArguments()));
            } else if (statement instanceof SQLiteDeleteStatement) {
                ((SQLiteDeleteStatement) statement).setResult(
                        db.delete(statement.getTable(), statement.getWhereClause(), statement.getArguments()));
            } else if (statement instanceof SQLiteSelectStatement) {
                SQLiteSelectStatement select = (SQLiteSelectStatement) statement;
                try (Cursor cursor = db.rawQuery(select.getQuery(), select.getArguments())) {
                    select.setResult(cursor);
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, "Execute failed on " + statement.getTable(), e);
        }
        return statement;
    }
}
