/*
 * Robolectric tests that drive the sample-entry screen and check what it stores in the sample,
 * result and location tables. The screen is opened from a record screen, from the main menu, from
 * a stored sample's ID, or on its own. The tests make dialog picks, send location fixes, return
 * scans and delete results, then read the rows back. One database helper on the app schema both
 * seeds data and reads it back. The user abbreviation is put in storage before each test. Each
 * test waits for the screen's generated barcode before changing any input that the barcode depends
 * on.
 */
package nz.belveno.mcslabsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nz.belveno.mcslabsms.barcode.IntentIntegrator;
import nz.belveno.mcslabsms.database.BelvenoDatabaseSchema;
import nz.belveno.mcslabsms.types.Record;
import nz.belveno.mcslabsms.types.Result;
import nz.belveno.mcslabsms.types.ResultView;
import nz.belveno.mcslabsms.types.Sample;
import nz.belveno.mcslabsms.types.Site;
import nz.norberel.DatabaseHelper.DbHelper;
import nz.norberel.helpers.Storage;

@RunWith(RobolectricTestRunner.class)
public class SampleActivityTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * The same helper that the activities write through is used to seed rows and to query them, so
     * assertions see exactly what the screens saved.
     */
    private final DbHelper mDb = DbHelper.getInstance(new BelvenoDatabaseSchema(mContext), false);

    @Before
    public void knownUser() {
        // With the abbreviation already stored, new barcodes end in these initials followed by a
        // three-digit counter, as the barcode patterns below expect.
        Storage.set("ABBREV", "JD");
    }

    /**
     * Clicks a button that opens a list dialog, then clicks the item at the given index in the
     * newest dialog. This relies on the click showing the dialog before it returns.
     */
    private static void pick(int id, SampleActivity activity, int item) {
        activity.findViewById(id).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void sampleAddedFromARecordIsSavedAndGoesBackToIt() {
        // Two sites in zones 3 and 7. The record uses the zone 7 site, so the sample starts there
        // and is later moved to the first site.
        long wharf = RecordActivityTest.site(mDb, 3, "Sandspit Wharf", "North");
        long bay = RecordActivityTest.site(mDb, 7, "Bay", "South");
        Record record = new Record(mContext, mDb);
        record.setName("Harbour");
        record.setSite(new Site(mContext, mDb, bay));
        record.save();
        RecordActivity recordActivity = Robolectric.buildActivity(RecordActivity.class,
                new Intent().putExtra("ID", String.valueOf(record.getID()))).setup().get();
        recordActivity.findViewById(R.id.conditions).performClick();
        // Item 1 is the record's conditions choice. The sample screen inherits it, shown as "Fair"
        // and stored as the last value in the trap/conditions check.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        recordActivity.findViewById(R.id.species).performClick();
        // Tapping species starts the sample screen for a result, and the started intent carries
        // the zone of the record's site.
        ShadowActivity.IntentForResult start = shadowOf(recordActivity).getNextStartedActivityForResult();
        assertEquals("7", start.intent.getStringExtra("Zone"));

        // Building the sample screen from that same intent stands in for the launch the record
        // screen asked for.
        SampleActivity activity = Robolectric.buildActivity(SampleActivity.class, start.intent).setup().get();
        EditText barcode = activity.findViewById(R.id.barcodeText);
        // The barcode is filled in asynchronously, so the test polls until text appears.
        Idle.until(() -> barcode.getText().length() > 0);
        // Formatting to minutes and then keeping 8 characters leaves only year, month and day. The
        // hour and minute are matched by \d{4}, so a minute passing between generation and the
        // check does not fail the test.
        String date = new SimpleDateFormat("yyyyMMddHHmm", Locale.ENGLISH).format(new Date()).substring(0, 8);
        // Expected barcode is the timestamp, then the site name, then the initials and counter.
        assertTrue(barcode.getText().toString(), barcode.getText().toString().matches(date + "\\d{4}BayJD001"));
        assertEquals("Fair", ((Button) activity.findViewById(R.id.conditions)).getText().toString());

        // Zone item 0 is zone 3, the lower of the two seeded zones.
        pick(R.id.zoneButton, activity, 0);
        assertEquals("3", ((Button) activity.findViewById(R.id.zoneButton)).getText().toString());
        pick(R.id.selectSiteButton, activity, 0);
        // Picking the site rebuilds the site part of the barcode; the 12-digit stamp still
        // matches.
        assertTrue(barcode.getText().toString().matches("\\d{12}Sandspit WharfJD001"));
        // Habitat item 5 is stored as HabitatCat 5, as checked after accept.
        pick(R.id.btnHabitatCat, activity, 5);
        activity.findViewById(R.id.cbTrap).performClick();
        // Ticking the trap box reveals the field for the number of trap nights.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.trapExtra).getVisibility());
        ((EditText) activity.findViewById(R.id.etTrap)).setText("2");
        ((EditText) activity.findViewById(R.id.sampleNotes)).setText("two traps");

        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // The fix goes through the shadow location manager. Idling the main looper delivers it,
        // and the location panel only becomes visible once a fix has arrived.
        shadowOf(locationManager).simulateLocation(ResultActivityTest.fix(-36.9, 174.8, 3));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.locationContainer).getVisibility());

        // Accept saves the sample and sets a result intent carrying the new sample's ID.
        shadowOf(activity).clickMenuItem(R.id.menu_accept);
        Intent result = shadowOf(activity).getResultIntent();
        String id = result.getStringExtra("ID");
        assertEquals(String.valueOf(wharf), mDb.getScalar("SELECT SiteID FROM tblSample WHERE _id=?", id));
        assertEquals("5", mDb.getScalar("SELECT HabitatCat FROM tblSample WHERE _id=?", id));
        // Trap, trap nights and conditions are joined into one string so that a single query
        // checks all three columns: ticked box 1, nights 2, and the inherited conditions value.
        assertEquals("1|2|4", mDb.getScalar("SELECT Trap || '|' || TrapNights || '|' || Conditions FROM tblSample WHERE _id=?", id));
        assertEquals(barcode.getText().toString(), mDb.getScalar("SELECT Barcode FROM tblSample WHERE _id=?", id));
        // The fix is stored in its own location row, linked to the sample by LocationID.
        assertEquals("-36.9", mDb.getScalar("SELECT l.Latitude FROM tblLocation l JOIN tblSample s ON s.LocationID = l._id WHERE s._id=?", id));
        // The note is kept in a separate note object reached through the sample.
        assertEquals("two traps", new Sample(mContext, mDb, Long.parseLong(id)).getNote().getNote());

        // Handing the result back to the record screen links the sample into the record's sample
        // group.
        shadowOf(recordActivity).receiveResult(start.intent, Activity.RESULT_OK, result);
        assertEquals(id, mDb.getScalar("SELECT s._id FROM tblSample s JOIN tblRecord r ON s.SampleGroupID = r.SampleGroupID WHERE r._id=?",
                String.valueOf(record.getID())));
    }

    @Test
    public void saveKeepsTheScreenOpenAndAcceptClosesIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main menu's new-sample item starts the screen. The started intent is then reused to
        // build it.
        shadowOf(main).clickMenuItem(R.id.newSample);
        SampleActivity activity = Robolectric.buildActivity(SampleActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        EditText barcode = activity.findViewById(R.id.barcodeText);
        Idle.until(() -> barcode.getText().length() > 0);
        // The generated barcode is replaced so the stored value can be recognised.
        barcode.setText("SAVE-TEST-01");

        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // Save writes the row but leaves the screen open.
        assertFalse(activity.isFinishing());
        assertEquals("SAVE-TEST-01", mDb.getScalar("SELECT Barcode FROM tblSample"));

        shadowOf(activity).clickMenuItem(R.id.menu_accept);
        assertTrue(activity.isFinishing());
        // Accept after save still leaves one row, so accepting updates the saved sample rather
        // than inserting a second one.
        assertEquals("1", mDb.getScalar("SELECT COUNT(*) FROM tblSample"));
    }

    @Test
    public void barcodeScannedWhileTheScannerCoversTheScreenIsKept() {
        ActivityController<SampleActivity> controller = Robolectric.buildActivity(SampleActivity.class,
                new Intent().putExtra("Standalone", true)).setup();
        SampleActivity activity = controller.get();
        final EditText barcode = activity.findViewById(R.id.barcodeText);
        Idle.until(() -> barcode.getText().length() > 0);

        activity.findViewById(R.id.barcodeButton).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.ACTION_SCAN, scan.intent.getAction());
        // The scan starts through the barcode integrator's action with this request code, which
        // the screen must match when the result returns.
        assertEquals(195543262, scan.requestCode);

        // The screen is stopped before the result arrives, as when the scanner covers it. The
        // result is delivered while stopped, and the restart and resume afterwards must not
        // overwrite the scanned value.
        controller.pause().stop();
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "MCS-CONT-00417"));
        controller.restart().resume();
        assertEquals("MCS-CONT-00417", barcode.getText().toString());
        // The scanned barcode is also written to the database, not only to the field.
        assertEquals("MCS-CONT-00417", mDb.getScalar("SELECT Barcode FROM tblSample"));
    }

    private static List<ResultView> listedResults(SampleActivity activity) {
        // Reads the result rows currently shown in the list. Callers fetch it again after each
        // delete because the list is rebuilt.
        return MediaTest.rows(activity, R.id.resultList, ResultView.class);
    }

    private static void delete(ResultView row) {
        row.findViewById(R.id.deleteSample).performClick();
        // Confirms the delete dialog. Idling the looper lets the list refresh run before the
        // caller counts rows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deletedResultsLeaveTheListOneAfterAnother() {
        Sample sample = new Sample(mContext, mDb);
        sample.setHabitatCat(0);
        // Two results are attached in memory and written to the database together when the sample
        // is saved.
        for (String species : new String[] {"Culex pervigilans", "Anopheles sp."}) {
            Result result = new Result(mContext, mDb);
            result.setSpeciesText(species);
            sample.addResult(result);
        }
        sample.save();
        SampleActivity activity = Robolectric.buildActivity(SampleActivity.class,
                new Intent().putExtra("ID", sample.getStringID())).setup().get();
        assertEquals(2, listedResults(activity).size());

        delete(listedResults(activity).get(0));
        assertEquals(1, listedResults(activity).size());
        // Deleted results remain in the table with a DeleteDate, so only rows with a null
        // DeleteDate count as live.
        assertEquals("1", mDb.getScalar("SELECT COUNT(*) FROM tblResult WHERE DeleteDate IS NULL"));
        delete(listedResults(activity).get(0));
        // Removing the last result hides the whole result section rather than leaving an empty
        // list.
        assertEquals(View.GONE, activity.findViewById(R.id.resultContainer).getVisibility());
        assertEquals("0", mDb.getScalar("SELECT COUNT(*) FROM tblResult WHERE DeleteDate IS NULL"));
    }

    @Test
    public void switchedOffLocationShowsTheFailureToast() {
        // With location switched off, just creating a standalone sample screen raises the
        // connection-failure toast.
        LocationTest.switchOffLocation(mContext);
        Robolectric.buildActivity(SampleActivity.class, new Intent().putExtra("Standalone", true)).setup();
        assertEquals("GPS connect failed. Please check your GPS settings and re-connect.", ShadowToast.getTextOfLatestToast());
    }
}
