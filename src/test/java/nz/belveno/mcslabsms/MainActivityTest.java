/*
 * Robolectric tests of the main screen: one list of records and one of standalone samples, rows
 * that open the record or sample screen with the item's ID, deletion of a record after confirming
 * a long click, and the menu entries that start the other screens. Rows are built by calling the
 * adapters' getView directly, and one test hands a row back as the recycled view for the other
 * position.
 */
package nz.belveno.mcslabsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import nz.belveno.mcslabsms.database.BelvenoDatabaseSchema;
import nz.belveno.mcslabsms.location.Track;
import nz.belveno.mcslabsms.types.Condition;
import nz.belveno.mcslabsms.types.Record;
import nz.belveno.mcslabsms.types.RecordView;
import nz.belveno.mcslabsms.types.Sample;
import nz.belveno.mcslabsms.types.SampleView;
import nz.belveno.mcslabsms.types.Site;
import nz.norberel.DatabaseHelper.DbHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final DbHelper mDb = DbHelper.getInstance(new BelvenoDatabaseSchema(mContext), false);

    @Test
    public void listsRecordsAndStandaloneSamplesAndOpensThem() {
        Record record = new Record(mContext, mDb);
        record.setName("Harbour");
        record.save();
        Sample standalone = new Sample(mContext, mDb);
        standalone.setStandalone(true);
        standalone.save();
        // A sample saved without the standalone flag must not appear in the sample list, so each
        // list counts one item.
        new Sample(mContext, mDb).save();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView records = activity.findViewById(R.id.recordListView);
        ListView samples = activity.findViewById(R.id.sampleListView);
        assertEquals(1, records.getAdapter().getCount());
        assertEquals(1, samples.getAdapter().getCount());
        RecordView row = (RecordView) records.getAdapter().getView(0, null, records);
        assertEquals("Harbour", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // recordStatus2 names what the record still lacks: conditions and site are unset, while
        // the name was given.
        String missing = ((TextView) row.findViewById(R.id.recordStatus2)).getText().toString();
        assertTrue(missing, missing.contains("Set the conditions") && missing.contains("Set a site") && !missing.contains("Add a name"));
        assertEquals("No track recorded", ((TextView) row.findViewById(R.id.trackStatus)).getText().toString());

        // With no track recorded, tapping the track icon starts no activity.
        row.findViewById(R.id.trackIcon).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A row click opens RecordActivity with the record's id as a string extra named ID.
        row.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(String.valueOf(record.getID()), open.getStringExtra("ID"));

        ((SampleView) samples.getAdapter().getView(0, null, samples)).performClick();
        // Clicking the standalone sample's row passes its string id the same way.
        assertEquals(standalone.getStringID(), shadowOf(activity).getNextStartedActivity().getStringExtra("ID"));

        // A long click opens a confirmation dialog; after its positive button the idle runs the
        // posted work, and getScalar returns null once the row is gone.
        row.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(mDb.getScalar("SELECT _id FROM tblRecord WHERE _id=?", String.valueOf(record.getID())));
    }

    @Test
    public void menuStartsEachScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each getNextStartedActivity takes the oldest recorded intent off the queue, so each
        // check sees the intent from the click just before it.
        shadowOf(activity).clickMenuItem(R.id.newRecord);
        Intent record = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        // A new record starts with no extras at all, unlike opening an existing one, which passes
        // an ID.
        assertTrue(record.getExtras() == null);
        shadowOf(activity).clickMenuItem(R.id.newSample);
        // A new sample carries the Standalone extra set to true.
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("Standalone", false));
        shadowOf(activity).clickMenuItem(R.id.syncFiles);
        assertEquals(SyncFileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.backupDatabase);
        assertEquals(UploadDatabaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecycledRecordRowShowsAndRemovesItsNewRecord() {
        Record incomplete = new Record(mContext, mDb);
        incomplete.setName("Harbour");
        incomplete.save();
        Record complete = new Record(mContext, mDb);
        complete.setName("Wharf");
        complete.setConditions(Condition.Good);
        Sample sample = new Sample(mContext, mDb);
        sample.save();
        complete.addSample(sample);
        complete.setTrack(new Track(mContext));
        complete.setSite(new Site(mContext, mDb, RecordActivityTest.site(mDb, 3, "Wharf", "North")));
        // The complete record has a name, conditions, a saved sample, a track and a site, so
        // nothing is missing from it.
        complete.save();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView records = activity.findViewById(R.id.recordListView);
        // The adapter's order is not assumed: first is the position of the incomplete record and 1
        // - first that of the complete one.
        int first = ((Record) records.getAdapter().getItem(0)).getID() == incomplete.getID() ? 0 : 1;
        RecordView row = (RecordView) records.getAdapter().getView(first, null, records);
        // Passing the row back as the convert view must return that same view, now bound to the
        // complete record.
        assertEquals(row, records.getAdapter().getView(1 - first, row, records));
        assertEquals("Wharf", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // recordStatus1 is expected to be empty for the complete record even though the row was
        // first bound to the incomplete one.
        assertEquals("", ((TextView) row.findViewById(R.id.recordStatus1)).getText().toString());

        // The long click on the recycled row must delete the record it now shows, not the one it
        // was built for, so the incomplete record's name is still stored.
        row.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(mDb.getScalar("SELECT _id FROM tblRecord WHERE _id=?", String.valueOf(complete.getID())));
        assertEquals("Harbour", mDb.getScalar("SELECT Name FROM tblRecord WHERE _id=?", String.valueOf(incomplete.getID())));
    }
}
