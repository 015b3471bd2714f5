/*
 * Drives the screen for creating, editing or only viewing one record: name, date and time, site,
 * condition, sample type, notes, sound, picture and video attachments, samples, and a location
 * track. The path runs as follows: onCreate wires the views and sets a default name. load() copies
 * a stored Record into the fields and widgets, and save() writes them back and persists the
 * Record. Child activities (audio recorder, camera, sample editor) return through
 * onActivityResult, which adds the result to the attachment or sample group and then calls
 * save(true) and load(). _id, mRecord, the two groups and mDataModified are shared by all of
 * these. location() starts or stops track recording through one of two location services, chosen
 * by API level.
 */
package nz.belveno.mcslabsms;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import nz.belveno.mcslabsms.attachments.Attachment;
import nz.belveno.mcslabsms.attachments.AttachmentAdapter;
import nz.belveno.mcslabsms.attachments.AttachmentGroup;
import nz.belveno.mcslabsms.attachments.AttachmentView;
import nz.belveno.mcslabsms.attachments.NoteAttachment;
import nz.belveno.mcslabsms.attachments.PictureAttachment;
import nz.belveno.mcslabsms.attachments.SoundAttachment;
import nz.belveno.mcslabsms.attachments.VideoAttachment;
import nz.belveno.mcslabsms.database.BelvenoDatabaseSchema;
import nz.belveno.mcslabsms.location.LocationForegroundService;
import nz.belveno.mcslabsms.location.LocationService;
import nz.belveno.mcslabsms.location.Track;
import nz.belveno.mcslabsms.modules.SiteSelectionDialog;
import nz.belveno.mcslabsms.types.Condition;
import nz.belveno.mcslabsms.types.Record;
import nz.belveno.mcslabsms.types.Sample;
import nz.belveno.mcslabsms.types.SampleAdapter;
import nz.belveno.mcslabsms.types.SampleGroup;
import nz.belveno.mcslabsms.types.SampleView;
import nz.belveno.mcslabsms.types.Site;
import nz.norberel.DatabaseHelper.DbHelper;
import nz.norberel.helpers.Helpers;

/**
 * The activity is its own listener for button clicks, both picker dialogs, the attachment and
 * sample adapter callbacks, and text edits in the name and notes fields. Every callback therefore
 * lands on this one instance and works on the same fields.
 */
@SuppressLint("SimpleDateFormat")
@TargetApi(11)
public class RecordActivity extends FragmentActivity implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
        AttachmentAdapter.OnZeroAttachmentsListener, AttachmentView.OnAttachmentClickListener,
        AttachmentAdapter.OnDataChangeListener, SampleAdapter.OnZeroSamplesListener, SampleAdapter.OnDataChangeListener,
        SampleView.OnSampleClickListener, TextWatcher {

    // Request codes for attachments and samples
    private static final int REQUEST_AUDIO = 100;
    /**
     * Each request code is passed to startActivityForResult by sound(), video(), picture() or
     * sample() (REQUEST_SAMPLE also by OnSampleClick) and matched in onActivityResult, so the
     * values only need to differ from one another.
     */
    private static final int REQUEST_VIDEO = 200;
    private static final int REQUEST_PICTURE = 300;
    private static final int REQUEST_SAMPLE = 400;

    // Temp storage for attachments
    private PictureAttachment mPictureAttachment = null;

    // Condition
    private Condition mCondition = Condition.Unknown;

    // Record ID
    private long _id;

    // Activity saving variables
    private boolean mView = false;
    /**
     * Set by every editing path (text watcher, the dialogs, results from child activities) and
     * cleared only by save(). It decides whether the save menu item is shown and whether cancel()
     * asks before leaving.
     */
    private boolean mDataModified = false;
    /**
     * Set by cancel() so that onPause skips its automatic save while the leave dialog is open or
     * the activity is finishing. Only the dialog's Cancel button resets it.
     */
    private boolean mCanceling = false;

    public static final int JOBServcie_ID = 100000;

    // Activity controls
    private Button mSiteButton;
    /**
     * The track button takes the place of mLocationCheck once a zoned site, a track, or a site
     * plus condition is known. load(), save() and location() switch between the two by visibility,
     * and save() reads that visibility to decide how to treat the track.
     */
    private Button mTrackButton;
    private Button mConditionButton;
    /**
     * Ticking this box asks save() to start location recording. selectSampleType(), conditions()
     * and site() enable it once enough has been chosen.
     */
    private CheckBox mLocationCheck;
    private EditText mName;
    private EditText mNotes;

    // Activity containers
    private View mAttachmentContainer;
    /**
     * Both lists are filled by hand with one view per item. Their containers are hidden whenever
     * the matching adapter has no items.
     */
    private LinearLayout mAttachmentList;
    private View mSampleContainer;
    private LinearLayout mSampleList;

    // Database helper
    private DbHelper mDbHelper;

    // Data structures
    private Record mRecord;
    /**
     * In-memory groups. Before a record exists they collect items not yet tied to one; load() and
     * save() copy those items into the record's own groups and then replace these fields with the
     * record's groups.
     */
    private AttachmentGroup mAttachmentGroup;
    private NoteAttachment mNote;
    private Site mSite;
    private Track mTrack;
    private SampleGroup mSampleGroup;

    // Adapters to add to views in activity
    private AttachmentAdapter mAttachmentAdapter;
    private SampleAdapter mSampleAdapter;

    /**
     * The date and the time are kept in separate calendars. save() takes the day fields from mDate
     * and only the hour and minute from mTime.
     */
    private Calendar mDate; // current date
    private Calendar mTime; // current time

    /**
     * The button text doubles as the selected sample type. save() maps the text to a number
     * through SampleTypeMap, and load() maps the stored number back to text.
     */
    private Button mBtnSampleType;      // Button click to select sample type

    // Menu items that can be manipulated
    private MenuItem mSaveMenuItem;

    /**
     * Results returned by save(). SAVE_WAIT_CONFIRMATION tells onOptionsItemSelected not to
     * finish, because a track confirmation dialog is still open.
     */
    private static final int SAVE_WAIT_CONFIRMATION = 0x1000;
    private static final int SAVE_SUCCESS = 0x1001;
    private static final int SAVE_FAIL = 0x1002;

    /**
     * Results of location(boolean). save() compares only against LOCATION_RECROD_WAIT_CONFIRM.
     */
    private static final int LOCATION_RECROD_START = 0x2000;
    private static final int LOCATION_RECROD_WAIT_CONFIRM = 0x2001;
    private static final int LOCATION_RECROD_FAIL = 0x2002;
    private static final int LOCATION_RECROD_STOP = 0x2003;

    /**
     * The order of this array is the order of the items in the selectSampleType dialog, so the
     * dialog's `which` index picks the name directly.
     */
    public static final String[] SampleTypes =  {"NSP", "Saltmarsh Surveillance", "Transitional Facilities", "Response", "Other"};
    /**
     * Maps each sample type name to the number stored on the record. The number 0 is stored when
     * no type has been picked.
     */
    public static final HashMap<String, Integer> SampleTypeMap = new HashMap<String, Integer>();

    /**
     * Sent to SampleActivity as the "Zone" extra. It stays "-1" until load() finds a site with a
     * zone, or until site() stores the ID handed back by the site dialog.
     */
    private String mZone = "-1";        // Default zone

    static {
        // The names here must match the SampleTypes strings exactly, because both save() and
        // load() look types up by these names.
        SampleTypeMap.put("NSP", 1);
        SampleTypeMap.put("Saltmarsh Surveillance", 2);
        SampleTypeMap.put("Transitional Facilities", 3);
        SampleTypeMap.put("Response", 4);
        SampleTypeMap.put("Other", 5);
    }

    /**
     * Output file handed to the camera. It is kept in the instance state under "Picture", so
     * onActivityResult can still attach the photo if the activity was rebuilt while the camera was
     * open.
     */
    private File mPictureOutput = null;

    /*
    * On create.
    * (non-Javadoc)
    *
    * @see android.app.Activity#onCreate(android.os.Bundle)
    */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        // Set our current date and time
        mDate = Calendar.getInstance();
        // Both calendars start at the current moment; the pickers and load() later overwrite parts
        // of them.
        mTime = Calendar.getInstance();
        // Sets the button labels. save() stores the picked date with the picked time, and load()
        // puts a stored record's date back.
        setDate();
        setTime();

        // Set our ID. If this record has not been saved, then the ID will be -1
        _id = getIntent().getLongExtra("id", -1L);

        // All of these buttons are routed to the single onClick switch below.
        findViewById(R.id.dateButton).setOnClickListener(this);
        findViewById(R.id.timeButton).setOnClickListener(this);
        findViewById(R.id.soundButton).setOnClickListener(this);
        findViewById(R.id.pictureButton).setOnClickListener(this);
        findViewById(R.id.videoButton).setOnClickListener(this);
        findViewById(R.id.selectSiteButton).setOnClickListener(this);
        findViewById(R.id.species).setOnClickListener(this);
        findViewById(R.id.conditions).setOnClickListener(this);

        // References kept for the buttons whose text or enabled state changes later in load(),
        // save(), site() and location().
        mSiteButton = (Button) findViewById(R.id.selectSiteButton);
        mTrackButton = (Button) findViewById(R.id.locationButton);
        mConditionButton  = (Button) findViewById(R.id.conditions);
        mBtnSampleType = (Button) findViewById(R.id.btnSampleType);

        // These two buttons are not in the list above, so their click listeners are set here.
        mTrackButton.setOnClickListener(this);
        mBtnSampleType.setOnClickListener(this);
        mLocationCheck = (CheckBox) findViewById(R.id.locationCheckBox);

        mDbHelper = DbHelper.getInstance(new BelvenoDatabaseSchema(this), false);

        // Insert default name based on number of records
        mName = (EditText) findViewById(R.id.recordName);
        // The default name is one more than the number of rows in tblRecord. For example, 4 rows
        // give "Track 5", and a null scalar result gives "Track 1".
        String trackCount = mDbHelper.getScalar("SELECT COUNT(*) FROM tblRecord");
        if (trackCount == null) {
            // No tracks have been recorded
            trackCount = "1";
        } else {
            trackCount = String.valueOf(Integer.parseInt(trackCount) + 1);
        }
        mName.setText("Track " + trackCount);

        mDbHelper.close();

        // Notes
        mNotes = (EditText) findViewById(R.id.recordNotes);

        // Attachments
        mAttachmentContainer = findViewById(R.id.attachmentContainer);
        mAttachmentList = (LinearLayout) findViewById(R.id.attachmentList);

        // Samples
        mSampleContainer = findViewById(R.id.addResultContainer);
        mSampleList = (LinearLayout) findViewById(R.id.resultList);

        // Get records ID
        if (getIntent().hasExtra("ID")) {
            // A string "ID" extra is parsed into the record ID and overrides the long "id" extra
            // read above. load() then fills the fields from that record.
            _id = Long.valueOf(getIntent().getStringExtra("ID"));
            load();
        }

        // Shows the up arrow; its android.R.id.home press is handled by cancel() in
        // onOptionsItemSelected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar ab = getActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Check if is a view intent only
        if (getIntent().hasExtra("VIEW")) {
            // In view mode, mView blocks edits here and in load(). onCreateOptionsMenu reads the
            // same extra to choose the read-only menu.
            if (getIntent().getBooleanExtra("VIEW", false)) {
                mView = true;
                disableInput();
            }
        }

        // Load samples and attachments into lists
        refreshAttachmentList();
        // Building the lists creates empty groups when none exist yet, so mSampleGroup and
        // mAttachmentGroup are non-null for save() and onActivityResult.
        refreshSampleList();

        // Listen for any changes to these fields
        mName.addTextChangedListener(this);
        // The watchers are added after the setText calls above, so the default name and any text
        // loaded in onCreate do not mark the record as modified.
        mNotes.addTextChangedListener(this);

    }



    /*
    * On resume.
    * (non-Javadoc)
    *
    * @see android.app.Activity#onResume()
    */
    @Override
    public void onResume() {
        super.onResume();

        // If onCreate found no ID, fall back to a long "ID" extra. load() runs on every resume, so
        // returning from a child activity or another screen refreshes the fields from the
        // database.
        if (_id == -1L) {
            _id = getIntent().getLongExtra("ID", -1L);
        }

        // Load selected record
        load();
    }


    /*
    * On back pressed.
    * (non-Javadoc)
    *
    * @see android.app.Activity#onBackPressed()
    */
    @Override
    public void onBackPressed() {
        // Back goes through cancel(), which may ask whether to save, discard or stay.
        cancel();
    }



    /*
    * On save instance state.
    * (non-Javadoc)
    *
    * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
    */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // A record that was never saved is saved first, so it has a database ID to store and
        // reload after recreation.
        if (_id == -1L) {
            save();
        }

        // Read back under the same key in onRestoreInstanceState.
        savedInstanceState.putLong("ID", _id);

        // The camera may still be writing to this file, so its path is kept for onActivityResult.
        if (mPictureOutput != null) {
            savedInstanceState.putString("Picture", mPictureOutput.toString());
        }
    }



    /*
    * On restored instance state.
    * (non-Javadoc)
    *
    * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
    */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A restored ID takes priority, then the "ID" extra. Only a real ID (not -1) triggers a
        // reload.
        if (savedInstanceState.containsKey("ID")) {
            _id = savedInstanceState.getLong("ID", _id);
        }


        if (_id == -1L && getIntent().hasExtra("ID")) {
            _id = getIntent().getLongExtra("ID", _id);
        }

        if (_id != -1L) {
            load();
        }

        // Restores the camera output path, so a photo taken during recreation can still be
        // attached.
        if (savedInstanceState.containsKey("Picture")) {
            mPictureOutput = new File(savedInstanceState.getString("Picture"));
        }

    }

    /*
        * Disable input
        */
    public void disableInput() {
        // Used only in view mode. It locks the text fields and selection buttons and hides the add
        // containers and the separator views. The track button's state is left to load().
        mName.setEnabled(false);
        mNotes.setEnabled(false);
        mSiteButton.setEnabled(false);
        mConditionButton.setEnabled(false);
        mBtnSampleType.setEnabled(false);

        findViewById(R.id.add_sample_container).setVisibility(View.GONE);
        findViewById(R.id.record_sound_container).setVisibility(View.GONE);
        findViewById(R.id.record_picture_container).setVisibility(View.GONE);
        findViewById(R.id.view1).setVisibility(View.GONE);
        findViewById(R.id.view2).setVisibility(View.GONE);
        findViewById(R.id.view3).setVisibility(View.GONE);

    }



    /*
    * On activity result.
    * (non-Javadoc)
    *
    * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
    */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Check to see if there is a SampleGroup or AttachmentGroup
        if (mSampleGroup == null) {
            if (mRecord == null) {
                mRecord = new Record(this, mDbHelper);
            }
            mSampleGroup = mRecord.getSampleGroup();
        }

        if (mAttachmentGroup == null) {
            if (mRecord == null) {
                mRecord = new Record(this, mDbHelper);
            }
            mAttachmentGroup = mRecord.getAttachmentGroup();
        }

        // Get audio file
        if (requestCode == REQUEST_AUDIO) {
            if (resultCode == RESULT_OK) {
                SoundAttachment soundAttachment = new SoundAttachment(this, mDbHelper);
                soundAttachment.setDirectory(data.getStringExtra("DirectoryName"));
                soundAttachment.setFileName(data.getStringExtra("FileName"));
                Log.w("Record", "Created sound attachment with ID: " + soundAttachment.getID());
                mAttachmentGroup.AddAttachment(soundAttachment);
                mDataModified = true;
                if (mSaveMenuItem != null) {
                    mSaveMenuItem.setVisible(true);
                }
            }

            // Get video file
        } else if (requestCode == REQUEST_VIDEO) {
            if (resultCode == RESULT_OK) {
                VideoAttachment videoAttachment = new VideoAttachment(this, mDbHelper);
                // The camera app returns the video's URI as the result data.
                videoAttachment.setUri(data.getData());
                Log.w("Record", "Created video attachment with ID: " + videoAttachment.getID());
                mAttachmentGroup.AddAttachment(videoAttachment);
                mDataModified = true;
                if (mSaveMenuItem != null) {
                    mSaveMenuItem.setVisible(true);
                }
            }

            // Get picture file
        } else if (requestCode == REQUEST_PICTURE) {
            // The attachment created in picture() is gone if the activity was rebuilt, so a new
            // one is made. It is given the saved output file only if it has no file yet.
            if (resultCode == RESULT_OK) {
                if (mPictureAttachment == null) {
                    mPictureAttachment = new PictureAttachment(this, mDbHelper);
                }
                if (mPictureAttachment.getFile() == null) {
                    if (mPictureOutput != null) {
                        mPictureAttachment.setFile(mPictureOutput);
                        mDataModified = true;
                        if (mSaveMenuItem != null) {
                            mSaveMenuItem.setVisible(true);
                        }
                    }
                }
                Log.w("Record", "Created picture attachment with ID: " + mPictureAttachment.getID());
                mAttachmentGroup.AddAttachment(mPictureAttachment);
                // Cleared so the next capture starts with a fresh attachment.
                mPictureAttachment = null;
            } else {
                // A cancelled or failed capture deletes any file the camera wrote, forgets the
                // output path, and removes the attachment row if it had already got a positive ID.
                if (mPictureAttachment != null) {
                    if (mPictureAttachment.getFile() !=  null) {
                        mPictureAttachment.getFile().delete();
                    }
                }
                if (mPictureOutput != null) {
                    mPictureOutput = null;
                }
                if (mPictureAttachment != null && mPictureAttachment.getID() > 0L) {
                    mPictureAttachment.DeleteAttachment(true);
                }
                mPictureAttachment = null;
            }

            // Add a sample
        } else if (requestCode == REQUEST_SAMPLE) {
            if (resultCode == RESULT_OK) {
                // SampleActivity returns the new or edited sample's ID as a string extra. No ID
                // means nothing is added.
                if (data.getStringExtra("ID") != null) {
                    mSampleGroup.addSample(new Sample(this, mDbHelper, Long.parseLong(data.getStringExtra("ID"))));
                    mDataModified = true;
                    if (mSaveMenuItem != null) {
                        mSaveMenuItem.setVisible(true);
                    }
                }
            }
        }

        // Every result, including a cancelled one, is saved without asking about the track and
        // then reloaded. This puts the new item under the record in the database and redraws both
        // lists.
        save(true);
        load();
    }



    /*
    * Refresh attachment list.
    */
    private void refreshAttachmentList() {
        // Rows are built one by one from the adapter into a LinearLayout, with a 1-pixel grey line
        // between neighbours. n items give n-1 separators, so 3 attachments produce 5 child views.
        if (mAttachmentGroup == null) {
            mAttachmentGroup = new AttachmentGroup(this, mDbHelper);
        }

        if (mAttachmentAdapter == null) {
            mAttachmentAdapter = new AttachmentAdapter(this, mAttachmentGroup);
        } else {
            mAttachmentAdapter.SetAttachmentGroup(mAttachmentGroup);
        }

        // The listeners are set again on every refresh. OnDataChange from the adapter calls back
        // into this method and refreshSampleList().
        mAttachmentAdapter.RefreshDataSet(false);
        mAttachmentAdapter.setOnZeroAttachmentsListener(this);
        mAttachmentAdapter.setOnDataChangeListener(this);

        // If we have any records, then make sure our container is visible
        if (mAttachmentAdapter.getCount() > 0) {
            mAttachmentContainer.setVisibility(View.VISIBLE);
            // Old rows are removed first, so repeated refreshes do not duplicate items.
            mAttachmentList.removeAllViews();
            for (int i = 0; i < mAttachmentAdapter.getCount(); i++) {
                AttachmentView attachmentView = (AttachmentView) mAttachmentAdapter.getView(i, null, mAttachmentList);
                mAttachmentList.addView(attachmentView);
                attachmentView.setOnAttachmentClickListener(this);

                // Add a separator if there is more to come
                if (mAttachmentAdapter.getCount() > (i + 1)) {
                    View v = new View(this);
                    v.setBackgroundColor(Color.parseColor("#BBBBBB"));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    // One pixel high separator line
                    params.height = 1;
                    mAttachmentList.addView(v, params);
                }
            }
        } else {
            // No attachments, so hide the container
            mAttachmentContainer.setVisibility(View.GONE);
        }
    }



    /*
    * Refresh sample list.
    */
    private void refreshSampleList() {
        // Works the same way as refreshAttachmentList, but for samples: a container shown or
        // hidden, rows plus 1-pixel separators.
        if (mSampleGroup == null) {
            mSampleGroup = new SampleGroup(this, mDbHelper);
        }

        if (mSampleAdapter == null) {
            mSampleAdapter = new SampleAdapter(this, mSampleGroup);
        } else {
            mSampleAdapter.SetSampleGroup(mSampleGroup);
        }

        // The sample adapter's change callback also lands in OnDataChange, which redraws both
        // lists.
        mSampleAdapter.RefreshDataSet(false);
        mSampleAdapter.setOnZeroSamplesListener(this);
        mSampleAdapter.setOnDataChangeListener(this);

        // If we have any records, then make sure our container is visible
        if (mSampleAdapter.getCount() > 0) {

            mSampleContainer.setVisibility(View.VISIBLE);
            mSampleList.removeAllViews();
            for (int i = 0; i < mSampleAdapter.getCount(); i++) {
                SampleView sampleView = (SampleView) mSampleAdapter.getView(i, null, mSampleList);
                mSampleList.addView(sampleView);
                sampleView.setOnSampleClickListener(this);

                // Add a separator if there is more to come
                if (mSampleAdapter.getCount() > (i + 1)) {
                    View v = new View(this);
                    v.setBackgroundColor(Color.parseColor("#BBBBBB"));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    // One pixel high separator line
                    params.height = 1;
                    mSampleList.addView(v, params);
                }
            }
        } else {
            // No samples, so hide the container
            mSampleContainer.setVisibility(View.GONE);
        }

    }



    /*
    * Load.
    */
    private void load() {

        // Check to see if we have been given an ID
        if (_id != -1L) {

            // The current Record is reused unless the ID changed. Otherwise the record is read
            // again from the database for _id.
            if (mRecord == null) {
                mRecord = new Record(this, mDbHelper, _id);
            } else if (_id != mRecord.getID()) {
                mRecord = new Record(this, mDbHelper, _id);
            }

            // Samples
            SampleGroup sg = mRecord.getSampleGroup();
            // Samples gathered before the record was known are added into the record's own group,
            // so they are not lost when mSampleGroup is replaced just below.
            if (mSampleGroup != null) {
                Sample[] samples = mSampleGroup.getSamples();

                // Make sure we cache these samples into the database too
                for (Sample s : samples) {
                    sg.addSample(s);
                }
            }

            // Set the actual sample group we are going to use from now on
            mSampleGroup = sg;

            AttachmentGroup ag = mRecord.getAttachmentGroup();
            // Attachments follow the same rule as samples: items already held in memory are copied
            // into the record's group before the field is swapped.
            if (mAttachmentGroup != null) {
                Attachment[] attachments = mAttachmentGroup.getAttachments();

                // Make sure we cache these attachments into the database too
                for (Attachment a : attachments) {
                    ag.AddAttachment(a);
                }
            }

            // Set the actual attachment group we are going to use from now on
            mAttachmentGroup = ag;

            // Name
            mName.setText(mRecord.getName());

            // Date and time
            mDate.setTime(mRecord.getDate());
            // Both calendars take the stored date, so the date button and the time button show the
            // same stored moment.
            mTime.setTime(mRecord.getDate());
            setDate();
            setTime();

            // Site
            if (mSite == null) {
                // The site, track and note are taken from the record only when not already set, so
                // a selection made in this session survives a reload.
                mSite = mRecord.getSite();
            }

            // Track
            if (mTrack == null) {
                mTrack = mRecord.getTrack();
            }

            // Notes
            if (mNote == null) {
                mNote = mRecord.getNote();
            }

            // Load condition
            if (mCondition == null || mCondition == Condition.Unknown) {
                // A condition picked in this session is kept; the stored one is used only when
                // none or Unknown is set.
                mCondition = mRecord.getConditions();
            }

            // Reverse lookup by scanning the map. For example, a stored 4 finds "Response". A
            // value of 0 or less leaves the button text as it is.
            int recordSampleType = mRecord.getSampleType();
            if (recordSampleType > 0) {
                // Get the Sample Type Name from the SampleTypeMap
                for (String type : SampleTypeMap.keySet()) {
                    if (SampleTypeMap.get(type) == recordSampleType) {
                        mBtnSampleType.setText(type);
                        break;
                    }
                }
            }

            // Site

            boolean deviceCoordinatesAllowed = false;
            // A saved site with a zone stores the zone ID, shows the track button and hides the
            // checkbox. A site without a zone disables the track button. With no site, only the
            // Response type makes the track button usable.
            if (mSite != null && mSite.getID() != -1L) {
                if (mSite.getZone() != null) {
                    mZone = String.valueOf(mSite.getZone().getID());
                    if (!mView) {
                        mSiteButton.setEnabled(true);
                    }
                    mSiteButton.setText(mSite.getName());

                    mLocationCheck.setVisibility(View.GONE);
                    mTrackButton.setVisibility(View.VISIBLE);
                    mTrackButton.setEnabled(true);
                    if (!mView) {
                        mLocationCheck.setEnabled(true);
                    } else {
                        mLocationCheck.setEnabled(false);
                    }
                    deviceCoordinatesAllowed = true;
                } else {
                    mTrackButton.setEnabled(false);
                }
            } else {
                // If it's Response type, location check it's accessible
                if (mBtnSampleType.getText() == "Response") {
                    mTrackButton.setEnabled(true);
                    mTrackButton.setVisibility(View.VISIBLE);
                } else {
                    mTrackButton.setEnabled(false);
                }
            }

            // Track
            if (mTrack != null && mTrack.getID() != -1L) {
                mLocationCheck.setVisibility(View.GONE);
                mTrackButton.setVisibility(View.VISIBLE);
                mSiteButton.setEnabled(false);

                if (mCondition != Condition.Unknown && deviceCoordinatesAllowed) {
                    mTrackButton.setEnabled(true);
                }

                // Set button to track location
                if (mTrack.isActive()) {
                    mTrackButton.setText("Stop recording location");
                } else {
                    mTrackButton.setText("Start recording location");
                }
            } else if (mSite != null && mSite.getID() != -1L && mCondition != null && mCondition != Condition.Unknown) {

                // No track yet, but both the site and the condition are known, so tracking is
                // offered through the button.
                mLocationCheck.setVisibility(View.GONE);
                mTrackButton.setVisibility(View.VISIBLE);
                mTrackButton.setEnabled(true);
            }

            // Notes
            if (mNote != null && mNote.getID() != -1L) {
                mNotes.setText(mNote.getNote());
            }

            // Condition
            if (mCondition != Condition.Unknown) {
                mConditionButton.setText(mCondition.getName());
            } else {
                mConditionButton.setText("Conditions");
            }
        }

        // Refresh lists
        refreshSampleList();
        // The lists are refreshed last, so the groups swapped in above are what get drawn.
        refreshAttachmentList();
    }



    /*
    * Save.
    */
    private int save() {
        // The plain save asks about track recording if needed. Neither overload closes the
        // activity itself; onOptionsItemSelected decides that.
        return save(false, false);
    }

    /**
     * Save.
     */
    private int save(boolean skipTrackAsking) {
        return save(skipTrackAsking, false);
    }

    /*
    * Save.
    */
    private int save(boolean skipTrackAsking, boolean forceCloseAfterSaving) {

        // Get label and description
        String name = mName.getText().toString();
        String notes = mNotes.getText().toString();

        // Chooses the Record to write into: a new one when there is no ID, or one read again from
        // the database when _id and the current record disagree.
        if (mRecord == null) {
            if (_id == -1L) {
                // Record has not been saved, so create new
                mRecord = new Record(this, mDbHelper);
            } else {
                mRecord = new Record(this, mDbHelper, _id);
            }
        } else {
            if (_id != -1L && _id != mRecord.getID()) {
                mRecord = new Record(this, mDbHelper, _id);
            }
        }

        // Set name
        mRecord.setName(name);

        // Set date: the picked day at the picked time
        Calendar date = (Calendar) mDate.clone();
        // The saved moment is the picked day with the picked hour and minute. For example, a day
        // from mDate plus 14 and 5 from mTime gives that day at 14:05; the seconds stay as they
        // were in mDate.
        date.set(Calendar.HOUR_OF_DAY, mTime.get(Calendar.HOUR_OF_DAY));
        date.set(Calendar.MINUTE, mTime.get(Calendar.MINUTE));
        mRecord.setDate(date);

        // Set site
        mRecord.setSite(mSite);

        // Set sample type
        if (mBtnSampleType.getText() != getResources().getString(R.string.SampleType)) {
            // Maps the button text to its number, so "Transitional Facilities" stores 3. When the
            // text is still the R.string.SampleType placeholder, 0 is stored.
            for (String type : SampleTypeMap.keySet()) {
                if (type == mBtnSampleType.getText()){
                    mRecord.setSampleType(SampleTypeMap.get(type));
                    break;
                }
            }
        } else {
            mRecord.setSampleType(0);
        }

        int result = SAVE_SUCCESS;

        // Set track
        if (mTrackButton.getVisibility() == View.VISIBLE) {
            if (mTrack != null) {
                mRecord.setTrack(mTrack);
            }
            // If they ticked the location check, then begin recording
        } else if (mLocationCheck.isChecked()) {
            if (!skipTrackAsking) {
                // location() calls save(true) itself; the true there stops it from calling
                // location() again. A confirmation dialog left open turns this save's result into
                // SAVE_WAIT_CONFIRMATION.
                int locationReturn = location(false);
                if (locationReturn == LOCATION_RECROD_WAIT_CONFIRM) {
                    result = SAVE_WAIT_CONFIRMATION;
                }
             }

            mRecord.setTrack(mTrack);

            // Otherwise offer track recording once site and condition are known
        } else if (mSite != null && mSite.getID() != -1L) {
            if (mCondition != null && mCondition != Condition.Unknown) {
                mLocationCheck.setVisibility(View.GONE);
                mTrackButton.setVisibility(View.VISIBLE);
                mTrackButton.setText("Start recording location");
                mTrackButton.setEnabled(true);
            }
        }

        // Set Condition
        mRecord.setConditions(mCondition);

        // Add samples
        for (Sample s : mSampleGroup.getSamples()) {
            // Samples are copied onto the record, and the field is then replaced by the record's
            // group so later adds go to it.
            mRecord.addSample(s);
        }

        // Update SampleGroup
        mSampleGroup = mRecord.getSampleGroup();

        // Get note to edit
        NoteAttachment note = mNote;
        // The note used is the one held in memory, then the record's note, then a new empty note.
        // It then takes the current notes text.
        if (note == null) {
            note = mRecord.getNote();
        }

        // Create a new note if we have none
        if (note == null) {
            note = new NoteAttachment(this, mDbHelper);
        }
        note.setNote(notes);
        mRecord.setNote(note);

        // Add attachments
        for (Attachment a : mAttachmentGroup.getAttachments()) {
            // Attachments are copied onto the record the same way as samples, and the group field
            // is then refreshed from the record.
            mRecord.addAttachment(a);
        }


        // Update the attachment group
        mAttachmentGroup = mRecord.getAttachmentGroup();

        // Make sure we know the ID
        if (_id == -1L) {
            // A new Record may report a new ID only after save(), which is why the ID is taken
            // again once the save succeeds.
            _id = mRecord.getID();
        }

        if (mRecord.save()) {
            _id = mRecord.getID();

            // Result intent
            Intent intent = new Intent();
            // The caller gets the record ID as a string extra. When this activity sits inside a
            // parent activity, the result is set on the parent instead.
            intent.putExtra("ID", String.valueOf(mRecord.getID()));

            // Return result
            if (getParent() == null) {
                setResult(Activity.RESULT_OK, intent);
            } else {
                getParent().setResult(Activity.RESULT_OK, intent);
            }
        } else {
            // On failure the modified flag is still cleared below, so only this toast reports the
            // problem.
            Toast.makeText(this, "There was a problem saving this record", Toast.LENGTH_SHORT).show();
        }

        // Reset modified
        mDataModified = false;

        // Hide save icon in menu
        if (mSaveMenuItem != null) {
            // The save icon is hidden until the next edit sets mDataModified again.
            mSaveMenuItem.setVisible(false);
        }

        // Success, unless starting the location recording is still waiting for confirmation
        return result;
    }


    /**
     * On pause.
     */
    @Override
    public void onPause() {
        // Every pause saves automatically, unless cancel() is in progress. skipTrackAsking is
        // true, so no dialog opens while the screen is going away.
        super.onPause();

        // Save if we can
        if (!mCanceling) {
            save(true);
        }


        mDbHelper.close();
    }

    /**
     * Cancel
     */
    private void cancel() {
        // mCanceling is set before any dialog, so the pauses caused by the dialog or by finishing
        // do not save. View mode and unmodified records finish at once.
        mCanceling = true;
        if (!mView) {
            if (mDataModified) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setMessage("Do you want to save the changed information before return?");
                // Captured because inside the listeners `this` is the anonymous listener, not the
                // activity.
                final Context ctx = this;
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Save the record
                        save();

                        // Finish
                        ((Activity) ctx).finish();
                    }
                });
                // "No" removes the record only when it was started as a new record, meaning no
                // "ID" extra. Records opened for editing are left as last saved.
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Finish
                        if (!((Activity) ctx).getIntent().hasExtra("ID")) {
                            // We are editing a new record, so delete the one in the database that's not saved
                            if (_id != -1L) {
                                // Earlier automatic saves (onPause, onActivityResult) may already
                                // have written this record, so its attachments, samples and the
                                // record itself are deleted before finishing.
                                Record record = new Record(ctx, mDbHelper, _id);

                                // Delete the attachments that are not needed by this record
                                AttachmentGroup ag = record.getAttachmentGroup();
                                if (ag != null) {
                                    ag.delete(true);
                                }

                                // Delete the samples that are not needed by this record
                                SampleGroup sg = record.getSampleGroup();
                                if (sg != null) {
                                    sg.delete(true);
                                }

                                // Finally, delete the record too
                                record.delete(true);
                            }
                        }

                        ((Activity) ctx).finish();
                    }
                });
                // Staying on the screen clears mCanceling, so later pauses save again.
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mCanceling = false;
                    }
                });
                alertDialog.show();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }



    /*
    * On create options menu.
    * (non-Javadoc)
    *
    * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
    */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        // The view-mode menu has no save item, so mSaveMenuItem stays null there; every use of it
        // checks for null.
        if (getIntent().getBooleanExtra("VIEW", false)) {
            mi.inflate(R.menu.view_record_menu, menu);
        } else {
            mi.inflate(R.menu.record_menu, menu);

            // Hide/Show accordingly
            mSaveMenuItem = menu.findItem(R.id.menu_save);
            if (mSaveMenuItem != null) {
                if (mDataModified) {
                    mSaveMenuItem.setVisible(true);
                } else {
                    mSaveMenuItem.setVisible(false);
                }
            }
        }

        return true;
    }



    /*
    * On options item selected.
    * (non-Javadoc)
    *
    * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
    */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Save only: it stays on the screen, and the save icon hides afterwards.
        if (itemId == R.id.menu_save) {
            save(false, true);
            return true;
        }
        if (itemId == R.id.menu_accept) {
            // Accept saves and finishes, unless a confirmation dialog about the running track is
            // still open. In that case the screen stays until the user answers.
            if (save(false, true) == SAVE_WAIT_CONFIRMATION) {
                return true;
            }
            // Just finish
            finish();
            return true;
        }
        if (itemId == R.id.menu_cancel) {
            cancel();
            return true;
        }
        if (itemId == R.id.menu_edit) {
            // Editing opens a new instance of this activity for the same record ID with VIEW set
            // to false.
            Intent intent = new Intent(this, RecordActivity.class);
            intent.putExtra("ID", String.valueOf(_id));
            intent.putExtra("VIEW", false);
            startActivity(intent);
            return true;
        }
        // Opens the help page in whichever app handles the web link.
        if (itemId == R.id.help) {
            Intent helpIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://help.example//Help/Mobile/?Guide=Track"));
            startActivity(helpIntent);
            return true;
        }
        if (itemId == android.R.id.home) {
            cancel();
            return true;
        }
        return false;
    }



    /*
    * Is intent available.
    */
    public static boolean isIntentAvailable(Context context, String action) {
        // True when at least one activity answers the action with MATCH_DEFAULT_ONLY. The camera
        // buttons check this before sending their intents.
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }



    /*
    * On click.
    * (non-Javadoc)
    *
    * @see android.view.View.OnClickListener#onClick(android.view.View)
    */
    @Override
    public void onClick(View v) {
        // One handler for all buttons, dispatched by view ID; the species button opens the sample
        // editor.
        switch (v.getId()) {

            case R.id.selectSiteButton:
                site();
                break;

            case R.id.btnSampleType:
                selectSampleType();
                break;
            case R.id.conditions:
                conditions();
                break;

            case R.id.dateButton:
                date();
                break;

            case R.id.timeButton:
                time();
                break;

            case R.id.locationButton:
                location();
                break;

            case R.id.soundButton:
                sound();
                break;

            case R.id.pictureButton:
                picture();
                break;

            case R.id.videoButton:
                video();
                break;

            case R.id.species:
                sample();
                break;
        }

    }


    /**
     * Select sample type
     */
    private void selectSampleType(){
        // The tapped index picks the name from SampleTypes. The checkbox is enabled only for
        // "Response" with a non-null condition, and disabled for every other type.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Select Sample Type");
        dialogBuilder.setItems(SampleTypes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mBtnSampleType.setText(SampleTypes[which]);

                if (mBtnSampleType.getText() == "Response" && mCondition != null) {
                    mLocationCheck.setEnabled(true);
                } else {
                    mLocationCheck.setEnabled(false);
                }

                mDataModified = true;
                if (mSaveMenuItem != null) {
                    mSaveMenuItem.setVisible(true);
                }
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /*
    * Conditions.
    */
    private void conditions() {
        // Create list of condition
        final Condition[] conditions = Condition.getAll();
        // The names are listed in the same order as the conditions array, so `which` maps straight
        // back to a Condition.
        final List<String> items = new ArrayList<String>();
        for (Condition condition : conditions) {
            items.add(condition.getName());
        }
        final Context ctx = this;

        // Show conditions list
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Pick a condition");
        dialogBuilder.setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                mCondition = conditions[which];
                ((Button) ((Activity) ctx).findViewById(R.id.conditions)).setText(mCondition
                        .getName());


                // Tracking can start once there is a saved site with a zone, or the sample type is
                // Response.
                if ((mSite != null && mSite.getID() != -1L && mSite.getZoneID() != -1L) || (mBtnSampleType.getText() == "Response")){
                    mLocationCheck.setEnabled(true);
                }

                mDataModified = true;
                if (mSaveMenuItem != null) {
                    mSaveMenuItem.setVisible(true);
                }
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }



    /*
    * Sample.
    */
    private void sample() {
        // Start new activity
        Intent intent = new Intent(this, SampleActivity.class);
        // SampleActivity receives the condition ID, the zone string, and the site ID only when a
        // saved site is chosen. Its result returns through REQUEST_SAMPLE.
        intent.putExtra("Conditions", mCondition .getID());
        intent.putExtra("Zone", mZone);
        if (mSite != null && mSite.getID() != -1L) {
            intent.putExtra("Site", mSite.getID());
        }
        startActivityForResult(intent, REQUEST_SAMPLE);
    }



    /*
    * Site.
    */
    private void site(){


        // The dialog reports an ID and a display name. The ID is kept as mZone, while the site
        // itself is read from the name.
        final SiteSelectionDialog dialog = new SiteSelectionDialog();
        final Context context = this;

        dialog.setOnSiteSelectedListener(new SiteSelectionDialog.OnSiteSelectedListener() {
            @Override
            public void OnSiteSelected(int ID, String name) {
                mSiteButton.setText(name);

                mZone = String.valueOf(ID);

                // The site ID is read from the bracket that ends the name, for example "Sandspit
                // Wharf (174, East)" gives "(174,", then "174", then Site 174. A bracket word of one
                // character shows a toast and leaves the site unchanged.
                String[] elements = name.substring(name.lastIndexOf(" (")).split(" ");
                // The second element shows the sites id and means; e.g: (174, should be
                // deleted the first and last character and make sure the number of characters are at least one
                if (elements[1].length() > 1) {
                    // Drops the first and last characters of the bracket word. For example, "(7,"
                    // becomes "7" and "(1234," becomes "1234".
                    elements[1] = elements[1].substring(1, elements[1].length() - 1);
                } else {
                    elements[1] = null;
                }

                if (elements[1] != null && elements[1].length() > 0) {
                    elements = elements[1].split(" ");
                    // If the first element has at least one character...
                    if ( elements.length > 0 && elements[0].length() > 0){
                        // The site is loaded by the parsed number. Only then is the record marked
                        // modified and the dialog dismissed.
                        mSite = new Site(context, mDbHelper, Long.valueOf(elements[0]));


                        // Mark data as modified
                        mDataModified = true;
                        if (mSaveMenuItem != null) {
                            if (mDataModified) {
                                mSaveMenuItem.setVisible(true);
                            } else {
                                mSaveMenuItem.setVisible(false);
                            }
                        }

                        // With a condition already chosen, picking a site is the last step needed
                        // to enable the checkbox.
                        if (mCondition != Condition.Unknown) {
                            mLocationCheck.setEnabled(true);
                        }

                        dialog.dismiss();
                    } else {
                        Toast.makeText(context, "Site could not be resolved", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Site could not be resolved", Toast.LENGTH_SHORT).show();
                 }
            }
        });
        // The dialog is a support-library fragment, so it is shown through this FragmentActivity's
        // support fragment manager.
        dialog.show(getSupportFragmentManager(), "SiteSelection");
    }



    /*
    * Date.
    */
    @TargetApi(11)
    private void date() {
        // The picker starts at mDate's day; the chosen day arrives in onDateSet.
        DatePickerDialog dialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, this, mDate
                .get(Calendar.YEAR), mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH));

        dialog.show();
    }



    /*
    * Time.
    */
    private void time() {
        // The picker starts at mTime's hour and minute in 12-hour mode (false); the result arrives
        // in onTimeSet.
        TimePickerDialog dialog = new TimePickerDialog(this, TimePickerDialog.THEME_HOLO_LIGHT, this, mTime
                .get(Calendar.HOUR_OF_DAY), mTime.get(Calendar.MINUTE), false);

        dialog.show();
    }



    /**
     * Called from the track button. The activity stays open after starting.
     */
    private int location() {
        return location(false);
    }
    /**
     * On location click.
     */
    @SuppressLint("NewApi")
    private int location(final boolean finish) {
        // The track comes from the field, then the current record, then a record read for _id, and
        // finally a new Track. save(true) then stores the record with that track.
        if (mTrack == null) {
            if (mRecord != null) {
                mTrack = mRecord.getTrack();
            } else if (_id != -1L) {
                mRecord = new Record(this, mDbHelper, _id);
                mTrack = mRecord.getTrack();
            }

            if (mTrack == null) {
                mTrack = new Track(this);
            }
        }

        // Save the current entry
        this.save(true);

        Log.w("Record", "TrackID(" + mTrack.getID() + ")");

        // Stopping stops whichever service matches the API level (LocationService below Lollipop,
        // LocationForegroundService from Lollipop on), marks the track inactive and resets the
        // button.
        if (mTrack.isActive()) {
            Log.w("Location", "Stopping recording location for TrackID(" + mTrack.getID() + ")");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && LocationService.getInstance() != null && LocationService.isActive) {
                stopService(new Intent(LocationService.getInstance(), LocationService.class));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && LocationForegroundService.getInstance() != null && LocationForegroundService.isActive) {
                stopService(new Intent(LocationForegroundService.getInstance(), LocationForegroundService.class));
            }
            mTrack.setNotActive();

            // Reset button text
            ((Button) findViewById(R.id.locationButton)).setText("Start recording location");
            return LOCATION_RECROD_STOP;
        }
        else {
                // If the matching service is already recording another track, ask first. The
                // method returns at once with WAIT_CONFIRM, and the work happens later in the Yes
                // handler.
                if ( (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && LocationForegroundService.getInstance() != null && LocationForegroundService.isActive) ||
                    (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && LocationService.getInstance() != null && LocationService.isActive)) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setMessage("There is a Track in recording. Are you sure you wish to stop recording that Track and start recording this new Track?");
                final Activity recordActivity = this;
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                    @SuppressLint("NewApi")
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Log.w("Location", "Starting to record location for TrackID(" + mTrack.getID() + ")");

                        // Yes stops the running service, marks this track active, starts the
                        // service for this API level, and shows the track button as "Stop". With
                        // finish set, it also closes the activity.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && LocationService.getInstance() != null && LocationService.isActive) {
                            recordActivity.stopService(new Intent(LocationService.getInstance(), LocationService.class));
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && LocationForegroundService.getInstance() != null && LocationForegroundService.isActive) {
                            recordActivity.stopService(new Intent(LocationForegroundService.getInstance(), LocationForegroundService.class));
                        }

                        mTrack.setActive();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            recordActivity.startService(new Intent(recordActivity, LocationForegroundService.class));
                        } else {
                            recordActivity.startService(new Intent(recordActivity, LocationService.class));
                        }
                        mLocationCheck.setVisibility(View.GONE);
                        mTrackButton.setVisibility(View.VISIBLE);
                        mTrackButton.setEnabled(true);

                        // Set button text
                        mTrackButton.setText("Stop recording location");


                        Helpers.playSound();

                        if (finish) {
                            recordActivity.finish();
                        }
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
                return LOCATION_RECROD_WAIT_CONFIRM;
            }
            // No service is recording, so the same start steps run without asking, and the method
            // reports LOCATION_RECROD_START.
            Log.w("Location", "Starting to record location for TrackID(" + mTrack.getID() + ")");

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && LocationService.getInstance() != null && LocationService.isActive) {
                stopService(new Intent(LocationService.getInstance(), LocationService.class));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && LocationForegroundService.getInstance() != null && LocationForegroundService.isActive) {
                stopService(new Intent(LocationForegroundService.getInstance(), LocationForegroundService.class));
            }

            mTrack.setActive();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startService(new Intent(this, LocationForegroundService.class));
            } else {
                startService(new Intent(this, LocationService.class));
            }

            mLocationCheck.setVisibility(View.GONE);
            mTrackButton.setVisibility(View.VISIBLE);
            mTrackButton.setEnabled(true);

            // Set button text
            mTrackButton.setText("Stop recording location");
            // An audible cue that recording has started.
            Helpers.playSound();

            return LOCATION_RECROD_START;
        }

    }



    /*
    * Sound.
    */
    private void sound() {
        // Start activity for audio recording
        Intent audioRecording = new Intent(this, AudioActivity.class);
        // AudioActivity returns DirectoryName and FileName extras, which onActivityResult reads
        // under REQUEST_AUDIO.
        startActivityForResult(audioRecording, REQUEST_AUDIO);
    }



    /*
    * Picture.
    */
    private void picture() {
        if (isIntentAvailable(this, "android.media.action.IMAGE_CAPTURE")) {

            // The attachment and its output file are created before the camera opens, so the
            // camera writes straight into that file through EXTRA_OUTPUT.
            mPictureAttachment = new PictureAttachment(this, mDbHelper);

            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // The size limit is passed as the string "512".
            intent.putExtra("android.intent.extra.sizeLimit", Long.toString(512));

            // Also kept in mPictureOutput, which is saved with the instance state and used if the
            // attachment object is lost.
            mPictureOutput = mPictureAttachment.createAttachmentFile();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPictureOutput));
            startActivityForResult(intent, REQUEST_PICTURE);
        } else {
            Toast.makeText(this, "Image capture is not available", Toast.LENGTH_SHORT).show();
        }
    }



    /*
    * Video.
    */
    private void video() {
        if (isIntentAvailable(this, "android.media.action.VIDEO_CAPTURE")) {
            Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
            // The Android duration limit extra is in seconds, so videos stop after 30 seconds.
            intent.putExtra("android.intent.extra.durationLimit", 30);
            startActivityForResult(intent, REQUEST_VIDEO);
        } else {
            Toast.makeText(this, "Video capture is not available", Toast.LENGTH_SHORT).show();
        }
    }


    @SuppressLint("SimpleDateFormat")
    private void setDate() {
        // Day as two digits, stand-alone abbreviated month, and four-digit year, in the default
        // locale.
        SimpleDateFormat df = new SimpleDateFormat("dd LLL yyyy");
        ((Button) findViewById(R.id.dateButton)).setText(df.format(mDate.getTime()));
    }



    private void setTime() {
        // hh gives hours 01 to 12, so 12:07 in the afternoon shows as "12:07 pm" after
        // lowercasing.
        SimpleDateFormat tf = new SimpleDateFormat("hh:mm a");
        ((Button) findViewById(R.id.timeButton)).setText(tf.format(mTime.getTime())
                .toLowerCase(Locale.getDefault()));
    }



    /*
    * On date set.
    * (non-Javadoc)
    *
    * @see android.app.DatePickerDialog.OnDateSetListener#onDateSet(android.widget.DatePicker,
    * int, int, int)
    */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Only the day fields change; the hour and minute stay in mTime. The picker's month is
        // zero-based, like Calendar.MONTH.
        mDate.set(Calendar.YEAR, year);
        mDate.set(Calendar.MONTH, monthOfYear);
        mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        setDate();
    }



    /*
     * On time set.
     * (non-Javadoc)
     *
     * @see android.app.TimePickerDialog.OnTimeSetListener#onTimeSet(android.widget.TimePicker,
     * int, int)
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Only the hour and minute are set; save() combines them with mDate.
        mTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mTime.set(Calendar.MINUTE, minute);
        setTime();

    }



    /*
    * On zero attachments.
    * (non-Javadoc)
    *
    * @see nz.belveno.mcslabsms.attachments.AttachmentAdapter.OnZeroAttachmentsListener#
    * OnZeroAttachments()
    */
    @Override
    public void OnZeroAttachments() {
        // Hide the attachment container
        mAttachmentContainer.setVisibility(View.GONE);
    }



    /*
    * On attachment click.
    * (non-Javadoc)
    *
    * @see nz.belveno.mcslabsms.attachments.AttachmentView.OnAttachmentClickListener#
    * OnAttachmentClick(nz.belveno.mcslabsms.attachments.AttachmentAdapter,
    * nz.belveno.mcslabsms.attachments.Attachment, int)
    */
    @Override
    public void OnAttachmentClick(AttachmentAdapter adapter, Attachment attachment,
                                  int position) {
        // Type 3 opens in an audio viewer, type 2 in an image viewer and type 4 in a video viewer.
        Attachment a = adapter.getItem(position);
        // Type 3 is a sound attachment, type 2 a picture attachment, type 4 a video attachment
        if (a.getTypeID() == SoundAttachment.ATTACHMENT_TYPE) {
            // The generic attachment is wrapped in its typed class to get a URI. The item is taken
            // from the adapter by position, not from the attachment argument.
            SoundAttachment audioAttachment = new SoundAttachment(a);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(audioAttachment.getUri(), "audio/*");
            startActivity(intent);
        } else if (a.getTypeID() == PictureAttachment.ATTACHMENT_TYPE) {
            PictureAttachment pictureAttachment = new PictureAttachment(a);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(pictureAttachment.getUri(), "image/*");
            startActivity(intent);
        } else if (a.getTypeID() == VideoAttachment.ATTACHMENT_TYPE) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // Unlike the sound and picture cases, the attachment is cast directly rather than
            // wrapped.
            intent.setDataAndType(((VideoAttachment) a).getUri(), "video/*");
            startActivity(intent);
        }
    }



    /*
    * On data change.
    * (non-Javadoc)
    *
    * @see nz.belveno.mcslabsms.attachments.AttachmentAdapter.OnDataChangeListener#OnDataChange()
    */
    @Override
    public void OnDataChange() {
        // This one method satisfies both adapters' OnDataChangeListener, so a change in either
        // list redraws both.
        refreshAttachmentList();
        refreshSampleList();
    }



    /*
    * On zero samples.
    * (non-Javadoc)
    *
    * @see nz.belveno.mcslabsms.types.SampleAdapter.OnZeroSamplesListener#OnZeroSamples()
    */
    @Override
    public void OnZeroSamples() {
        // Called by the sample adapter when its last sample is gone; it hides the whole sample
        // section.
        mSampleContainer.setVisibility(View.GONE);
    }



    /*
    * On sample click.
    * (non-Javadoc)
    *
    * @see
    * nz.belveno.mcslabsms.types.SampleView.OnSampleClickListener#OnSampleClick(nz.belveno.mcslabsms
    * .types.SampleAdapter, nz.belveno.mcslabsms.types.Sample, int)
    */
    @Override
    public boolean OnSampleClick(SampleAdapter adapter, Sample sample, int position) {
        // Opens the sample editor for this sample, passing the view flag so read-only mode carries
        // over. The return through REQUEST_SAMPLE saves and reloads the record.
        Intent intent = new Intent(this, SampleActivity.class);
        intent.putExtra("ID", sample.getStringID());
        intent.putExtra("VIEW", mView);
        startActivityForResult(intent, REQUEST_SAMPLE);

        return true;
    }



    /*
    * (non-Javadoc)
    *
    * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
    */
    @Override
    public void afterTextChanged(Editable s) {
    }



    /*
    * (non-Javadoc)
    *
    * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
    */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }



    /*
    * (non-Javadoc)
    *
    * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
    */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit to the name or notes marks the record modified and shows the save icon.
        mDataModified = true;
        if (mSaveMenuItem != null) {
            mSaveMenuItem.setVisible(true);
        }
    }





}
