/*
 * Exports every table of the app database into one JSON file as soon as the activity is created.
 * DatabaseBackupTask reads the table names from sqlite_master, then runs SELECT * on each table
 * with a cursor listener. The listener turns each row into a column-name-to-string object and
 * appends it to an array. The arrays are keyed by table name in one JSON object, which is written
 * to Data.json under Helpers.getStoragePath.
 */
package nz.belveno.mcslabsms;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

import nz.belveno.mcslabsms.database.BelvenoDatabaseSchema;
import nz.renleto.datatable.DataTable;
import nz.norberel.DatabaseHelper.DbHelper;
import nz.norberel.DatabaseHelper.Interfaces.OnSQLiteSelectResultListener;
import nz.norberel.DatabaseHelper.Types.SQLiteSelectStatement;
import nz.norberel.helpers.Helpers;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class UploadDatabaseActivity extends Activity {
    /**
     * Gives the inner task a way to pass the activity as a Context.
     */
    public Context getContext() {
        return this;
    }

    public class DatabaseBackupTask extends AsyncTask<Void, String, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            DbHelper dbHelper = DbHelper.getInstance(new BelvenoDatabaseSchema(getContext()), false);
            SQLiteSelectStatement cmd = new SQLiteSelectStatement();
            cmd.setSQLiteSelectType(SQLiteSelectStatement.SQLiteSelectType.StringArray);
            cmd.setQuery("SELECT name FROM sqlite_master WHERE type='table'");
            // The StringArray select type makes the names readable through stringArrayResult; a
            // null result ends the task with false.
            dbHelper.Execute(false, cmd);
            String [] names = cmd.stringArrayResult();
            if(names == null) {
                Log.d("Name", "Names null");
                return false;
            }
            final JSONObject json = new JSONObject();

            for (String name : names) {
                final JSONArray jArr = new JSONArray();
                SQLiteSelectStatement rowsCmd = new SQLiteSelectStatement();
                // Table names from sqlite_master are placed into the query unquoted.
                rowsCmd.setQuery("SELECT * FROM " + name);
                rowsCmd.setOnResultListener(new OnSQLiteSelectResultListener() {
                    @Override
                    public void onStringResult(SQLiteSelectStatement statement, String value) {

                    }

                    @Override
                    public void onStringArrayResult(SQLiteSelectStatement statement, String[] value) {

                    }

                    @Override
                    public boolean onDataTableResult(SQLiteSelectStatement statement, DataTable value) {
                        return false;
                    }

                    @Override
                    public boolean onCursorResult(SQLiteSelectStatement statement, Cursor value) {
                        // Only the cursor callback does work; an empty table leaves jArr empty,
                        // and it is still stored under its name. Every value is read with
                        // getString, so numbers end up as JSON strings.
                        if(value.moveToFirst())
                        do {
                            JSONObject jObj = new JSONObject();
                            for (int i = 0; i < value.getColumnCount(); ++i)
                                jObj.put(value.getColumnName(i), value.getString(i));
                            jArr.add(jObj);
                        } while(value.moveToNext());
                        return true;
                    }
                });
                rowsCmd.setSQLiteSelectType(SQLiteSelectStatement.SQLiteSelectType.Cursor);
                dbHelper.Execute(false, rowsCmd);
                // jArr is stored once Execute returns, so it holds only the rows the listener
                // added by then.
                json.put(name, jArr);
            }
            final String jsonText = json.toJSONString();
            Log.d("Data", "" + jsonText.length());

            // Any existing Data.json in that directory is replaced on each run.
            File jsonFile = new File(Helpers.getStoragePath(getContext()), "Data.json");
            try {
                PrintWriter printer = new PrintWriter(jsonFile);
                printer.write(jsonText);
                printer.flush();
                printer.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Only a failure to open the output file returns false here.
                return false;
            }
            Log.d("Data", "Done");
            return true;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The export starts on every onCreate, so recreating the activity, for example after
        // rotation, runs it again.
        new DatabaseBackupTask().execute();
    }
}
