/*
 * Shows two lists read through the shared database helper and routes taps to the editing screens.
 * The adapters are rebuilt in onResume, so coming back from another screen shows the current rows.
 * A tap opens RecordActivity or SampleActivity with the row's id as the string extra "ID". A long
 * press on a record asks before removing it through its adapter, and the options menu starts the
 * other screens.
 */
package nz.belveno.mcslabsms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import nz.belveno.mcslabsms.database.BelvenoDatabaseSchema;
import nz.belveno.mcslabsms.types.Record;
import nz.belveno.mcslabsms.types.RecordAdapter;
import nz.belveno.mcslabsms.types.RecordGroup;
import nz.belveno.mcslabsms.types.Sample;
import nz.belveno.mcslabsms.types.SampleAdapter;
import nz.belveno.mcslabsms.types.SampleGroup;
import nz.norberel.DatabaseHelper.DbHelper;

/**
 * The start screen: the unsynced records and the standalone samples, and a menu to start a
 * record, a standalone sample, the sync files and the database backup.
 */
public class MainActivity extends Activity implements RecordAdapter.OnRecordClickListener,
        RecordAdapter.OnRecordLongClickListener, SampleAdapter.OnSampleClickListener {
    /**
     * The helper for the schema's database file, obtained once in onCreate and handed to the
     * groups the adapters are built from.
     */
    private DbHelper mDbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // False keeps the existing database file, so stored records and samples are not wiped when
        // this screen opens.
        mDbHelper = DbHelper.getInstance(new BelvenoDatabaseSchema(this), false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Built in onResume rather than onCreate so the lists are read again each time this screen
        // returns to the front, after other screens may have added or changed rows.
        RecordAdapter records = new RecordAdapter(this, new RecordGroup(this, mDbHelper));
        records.setOnRecordClickListener(this);
        records.setOnRecordLongClickListener(this);
        ((ListView) findViewById(R.id.recordListView)).setAdapter(records);

        SampleAdapter samples = new SampleAdapter(this, new SampleGroup(this, mDbHelper, true));
        samples.setOnSampleClickListener(this);
        ((ListView) findViewById(R.id.sampleListView)).setAdapter(samples);
    }

    @Override
    public void OnRecordClick(RecordAdapter adapter, Record record, int position) {
        Intent intent = new Intent(this, RecordActivity.class);
        // The record id travels as a String under "ID"; the menu's newRecord item opens the same
        // screen without this extra.
        intent.putExtra("ID", String.valueOf(record.getID()));
        startActivity(intent);
    }

    @Override
    public void OnRecordLongClick(final RecordAdapter adapter, Record record, final int position) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage("Are you sure you wish to delete this Record?\n\nThis can not be undone!");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Removal is left to the adapter, using the list position the long press reported.
                adapter.RemoveRecord(position);
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Nothing is removed until Yes is pressed; No only closes the dialog.
        alertDialog.show();
    }

    @Override
    public void OnSampleClick(SampleAdapter adapter, Sample sample, int position) {
        Intent intent = new Intent(this, SampleActivity.class);
        // Samples supply their id already as a string through getStringID, under the same "ID"
        // key.
        intent.putExtra("ID", sample.getStringID());
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.newRecord:
                startActivity(new Intent(this, RecordActivity.class));
                return true;
            case R.id.newSample:
                // Unlike samples opened from the list, which carry only "ID", a sample started
                // here carries "Standalone" set to true.
                startActivity(new Intent(this, SampleActivity.class).putExtra("Standalone", true));
                return true;
            case R.id.syncFiles:
                startActivity(new Intent(this, SyncFileActivity.class));
                return true;
            case R.id.backupDatabase:
                startActivity(new Intent(this, UploadDatabaseActivity.class));
                return true;
            default:
                // Items not handled above go to the framework's default handling.
                return super.onOptionsItemSelected(item);
        }
    }
}
