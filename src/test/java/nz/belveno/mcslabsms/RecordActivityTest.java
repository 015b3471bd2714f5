/*
 * Robolectric tests for RecordActivity: filling in a new record through its pickers, dialogs and
 * site pager, then checking the saved row and how a reopened screen shows it. Other tests cover
 * the cancel prompt's stay choice followed by a pause, the read-only view mode and its edit
 * intent, the site picker with no sites plus a recreate, and removing a sample row. Sites are
 * written straight into tblSite with the site helper, and the site pager is reached through
 * openSitePager, which waits for the dialog fragment before reading its ViewPager.
 */
package nz.belveno.mcslabsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import nz.belveno.mcslabsms.database.BelvenoDatabaseSchema;
import nz.belveno.mcslabsms.types.Record;
import nz.belveno.mcslabsms.types.Sample;
import nz.belveno.mcslabsms.types.SampleView;
import nz.norberel.DatabaseHelper.DbHelper;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final DbHelper mDb = DbHelper.getInstance(new BelvenoDatabaseSchema(mContext), false);

    /**
     * Inserts a site straight into tblSite with fixed coordinates and returns the new rowid, which
     * SQLiteDatabase.insert gives as -1 if the insert fails.
     */
    static long site(DbHelper db, int zone, String name, String subDistrict) {
        ContentValues values = new ContentValues();
        values.put("Zone", zone);
        values.put("SiteName", name);
        values.put("SubDistrict", subDistrict);
        values.put("LatitudeDeg", "-36.8");
        values.put("LongitudeDeg", "174.7");
        return db.getDatabase().insert("tblSite", null, values);
    }

    private static ViewPager openSitePager(RecordActivity activity) {
        activity.findViewById(R.id.selectSiteButton).performClick();
        // The site dialog is a fragment that is added later, so the lookup waits until a fragment
        // tagged "SiteSelection" exists before reading its pager.
        Idle.until(() -> activity.getSupportFragmentManager().findFragmentByTag("SiteSelection") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SiteSelection");
        return dialog.getDialog().findViewById(R.id.pager);
    }

    @Test
    public void newRecordIsSavedWithItsFieldsAndSite() {
        site(mDb, 3, "Wharf", "North");
        long bay = site(mDb, 7, "Sandspit Bay", "South");
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.recordName)).setText("Harbour");
        ((EditText) activity.findViewById(R.id.recordNotes)).setText("calm");
        activity.findViewById(R.id.dateButton).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 is March: the date is stored as
        // "15-03-2024" and shown as "15 Mar 2024".
        datePicker.updateDate(2024, 2, 15);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.timeButton).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(7, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.btnSampleType).performClick();
        // Sample type item 3 is expected to be saved as "4" and to read back as "Response".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        activity.findViewById(R.id.conditions).performClick();
        // Conditions item 2 is expected to be saved as "5" and to read back as "Good".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);

        ViewPager pager = openSitePager(activity);
        // With sites in zones 3 and 7 the pager has three pages, and the Zone 7 page is at index 2
        // after the nearby page and the Zone 3 page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Zone 7", pager.getAdapter().getPageTitle(2));
        // The page fragment is fetched from the adapter and made current, and the test waits until
        // its view exists before reading its list.
        Fragment zone7 = (Fragment) pager.getAdapter().instantiateItem(pager, 2);
        pager.setCurrentItem(2);
        Idle.until(() -> zone7.getView() != null);
        ListView sites = zone7.getView().findViewById(R.id.sitesListView);
        ViewGroup section = (ViewGroup) sites.getAdapter().getView(0, null, sites);
        // Each list item is a section whose first child is the upper-cased subdistrict header and
        // whose second child holds the site buttons.
        assertEquals("SOUTH", ((Button) section.getChildAt(0)).getText().toString());
        ((ViewGroup) section.getChildAt(1)).getChildAt(0).performClick();
        // Picking the site relabels the button as name, id and subdistrict, for example "Sandspit
        // Bay (2, South)" when the site's _id is 2.
        assertEquals("Sandspit Bay (" + bay + ", South)", ((Button) activity.findViewById(R.id.selectSiteButton)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_accept);
        assertTrue(activity.isFinishing());
        String id = shadowOf(activity).getResultIntent().getStringExtra("ID");
        assertEquals("Harbour", mDb.getScalar("SELECT Name FROM tblRecord WHERE _id=?", id));
        assertEquals("4", mDb.getScalar("SELECT SampleType FROM tblRecord WHERE _id=?", id));
        assertEquals("5", mDb.getScalar("SELECT Conditions FROM tblRecord WHERE _id=?", id));
        assertEquals(String.valueOf(bay), mDb.getScalar("SELECT SiteID FROM tblRecord WHERE _id=?", id));
        String date = mDb.getScalar("SELECT Date FROM tblRecord WHERE _id=?", id);
        assertTrue(date, date.startsWith("15-03-2024 07:30"));
        // The notes are stored as the TypeID 1 attachment in the record's own attachment group,
        // not in tblRecord.
        assertEquals("calm", mDb.getScalar("SELECT a.AttachmentData1 FROM tblAttachment a JOIN tblRecord r"
                + " ON a.AttachmentGroupID = r.AttachmentGroupID WHERE r._id=? AND a.TypeID=1", id));

        RecordActivity reopened = Robolectric.buildActivity(RecordActivity.class, new Intent().putExtra("ID", id)).setup().get();
        assertEquals("Harbour", ((EditText) reopened.findViewById(R.id.recordName)).getText().toString());
        assertEquals("Response", ((Button) reopened.findViewById(R.id.btnSampleType)).getText().toString());
        assertEquals("Good", ((Button) reopened.findViewById(R.id.conditions)).getText().toString());
        assertEquals("calm", ((EditText) reopened.findViewById(R.id.recordNotes)).getText().toString());
        assertEquals("15 Mar 2024", ((Button) reopened.findViewById(R.id.dateButton)).getText().toString());
        assertEquals("07:30 am", ((Button) reopened.findViewById(R.id.timeButton)).getText().toString());
    }

    @Test
    public void stayingAfterCancelStillSavesOnPause() {
        ActivityController<RecordActivity> controller = Robolectric.buildActivity(RecordActivity.class).setup();
        RecordActivity activity = controller.get();
        EditText name = activity.findViewById(R.id.recordName);
        name.setText("Piha");
        shadowOf(activity).clickMenuItem(R.id.menu_cancel);
        // The neutral button is the choice that keeps the screen open; idling lets the dialog's
        // handling finish before the check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        name.setText("Piha dunes");
        // The name typed after dismissing the prompt must reach the single tblRecord row when the
        // activity pauses.
        controller.pause();
        assertEquals("Piha dunes", mDb.getScalar("SELECT Name FROM tblRecord"));
    }

    @Test
    public void viewModeIsReadOnlyAndEditReopensIt() {
        // Constructing a Record is expected to give it an ID that the screen can load.
        String id = String.valueOf(new nz.belveno.mcslabsms.types.Record(mContext, mDb).getID());
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class,
                new Intent().putExtra("ID", id).putExtra("VIEW", true)).setup().get();
        assertFalse(activity.findViewById(R.id.recordName).isEnabled());
        assertFalse(activity.findViewById(R.id.selectSiteButton).isEnabled());
        shadowOf(activity).clickMenuItem(R.id.menu_edit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(id, edit.getStringExtra("ID"));
        // Defaulting to true makes this check fail if the edit intent leaves out the VIEW extra.
        assertFalse(edit.getBooleanExtra("VIEW", true));
        RecordActivity editing = Robolectric.buildActivity(RecordActivity.class, edit).setup().get();
        assertTrue(editing.findViewById(R.id.recordName).isEnabled());
    }

    @Test
    public void sitePickWithNoSitesOffersOnlyTheNearbyPage() {
        ActivityController<RecordActivity> controller = Robolectric.buildActivity(RecordActivity.class).setup();
        RecordActivity activity = controller.get();
        ViewPager pager = openSitePager(activity);
        // With no sites only the nearby page remains, a toast reports it and the site button keeps
        // its default label.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("No sites could be found", ShadowToast.getTextOfLatestToast());
        assertEquals("Select site", ((Button) activity.findViewById(R.id.selectSiteButton)).getText().toString());

        // After recreation the site dialog fragment must not come back.
        RecordActivity rotated = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        assertNull(rotated.getSupportFragmentManager().findFragmentByTag("SiteSelection"));
    }

    @Test
    public void deletingASampleRowDetachesItFromTheRecord() {
        Record record = new Record(mContext, mDb);
        Sample sample = new Sample(mContext, mDb);
        sample.setBarcode("S1");
        sample.save();
        record.addSample(sample);
        record.save();
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class,
                new Intent().putExtra("ID", String.valueOf(record.getID()))).setup().get();
        // The sample rows are found among the result list's children by class, skipping
        // separators, then the first row's delete button is clicked.
        MediaTest.rows(activity, R.id.resultList, SampleView.class).get(0).findViewById(R.id.deleteSample).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The confirmed delete must leave the sample with no group link to the record, and the
        // result container is expected to be hidden afterwards.
        assertNull(mDb.getScalar("SELECT SampleGroupID FROM tblSample WHERE _id=?", sample.getStringID()));
        assertEquals(View.GONE, activity.findViewById(R.id.addResultContainer).getVisibility());
    }
}
