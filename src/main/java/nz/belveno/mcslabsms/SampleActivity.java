package nz.belveno.mcslabsms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nz.belveno.mcslabsms.attachments.Attachment;
import nz.belveno.mcslabsms.attachments.AttachmentAdapter;
import nz.belveno.mcslabsms.attachments.AttachmentGroup;
import nz.belveno.mcslabsms.attachments.AttachmentView;
import nz.belveno.mcslabsms.attachments.NoteAttachment;
import nz.belveno.mcslabsms.attachments.PictureAttachment;
import nz.belveno.mcslabsms.attachments.SoundAttachment;
import nz.belveno.mcslabsms.attachments.VideoAttachment;
import nz.belveno.mcslabsms.barcode.IntentIntegrator;
import nz.belveno.mcslabsms.barcode.IntentResult;
import nz.belveno.mcslabsms.database.BelvenoDatabaseSchema;
import nz.belveno.mcslabsms.location.LocationWrapper;
import nz.belveno.mcslabsms.sync.SyncFileService;
import nz.belveno.mcslabsms.types.Condition;
import nz.belveno.mcslabsms.types.Result;
import nz.belveno.mcslabsms.types.ResultAdapter;
import nz.belveno.mcslabsms.types.ResultGroup;
import nz.belveno.mcslabsms.types.ResultView;
import nz.belveno.mcslabsms.types.Sample;
import nz.belveno.mcslabsms.types.Site;
import nz.belveno.mcslabsms.types.Trap;
import nz.norberel.DatabaseHelper.DbHelper;
import nz.norberel.helpers.Http;
import nz.norberel.helpers.Storage;

public class SampleActivity extends Activity implements LocationListener, GpsStatus.Listener, View.OnClickListener, 
		AttachmentAdapter.OnZeroAttachmentsListener, AttachmentAdapter.OnDataChangeListener, AttachmentView.OnAttachmentClickListener, ResultView.OnResultClickListener, ResultAdapter.OnZeroResultsListener, ResultAdapter.OnDataChangeListener, AdapterView.OnItemSelectedListener  {
	/** request codes */
	private static final int REQUEST_AUDIO = 100;
	private static final int REQUEST_VIDEO = 200;
	private static final int REQUEST_PICTURE = 300;
	private static final int REQUEST_RESULT = 400;
	
	private static final String[] Habitats = new String[]{"Artificial Container", "Flowing Stream", "Intermittant Ephemeral Puddle",
	    "Lake Edge", "Natural Container", "Permanent Pond", "Ponded Stream", "Subterranean Habitat Artificial", "Subterranean Habitat Natural", "Swamp Marsh", "Temporary Pond"}; 
	private static final HashMap<String, Integer> HabitatMap = new HashMap<String, Integer>();
	
	static {
		HabitatMap.put("Artificial Container", 9);
		HabitatMap.put("Flowing Stream", 1);
		HabitatMap.put("Intermittant Ephemeral Puddle", 7);
		HabitatMap.put("Lake Edge", 3);
		HabitatMap.put("Natural Container", 8);
		HabitatMap.put("Permanent Pond", 5);
		HabitatMap.put("Ponded Stream", 2);
		HabitatMap.put("Subterranean Habitat Artificial", 11);
		HabitatMap.put("Subterranean Habitat Natural", 10);
		HabitatMap.put("Swamp Marsh", 4);
		HabitatMap.put("Temporary Pond", 6);
	}
	
	/** main database */
	private DbHelper mDbHelper;
	/** database id of current sample */
	private long _id = -1;
	/** associated site */
	private Site mSite;
	private String mPrevSiteName;
	/** zone text */
	private String mZone;
	/** conditions object */
	private Condition mCondition;
	/** this value will indicate whether this is an ancillary sample or a standalone sample */
	private boolean mStandalone;
	/** sample id */
	private String mSampleID;
	/** identify if everything is read only */
	private boolean mView;
	
	private LinearLayout mAttachmentList;
	private AttachmentAdapter mAttachmentAdapter;
	private AttachmentGroup mAttachmentGroup;
	private View mAttachmentContainer;
	
	private LinearLayout mResultList;
	private ResultAdapter mResultAdapter;
	private ResultGroup mResultGroup;
	private View mResultContainer;
	
	private EditText mNotes;
	private EditText mBarcode;
	private Spinner mTrapType;
	private CheckBox mTrap;
	private EditText mTrapNights;
	private EditText mTrapOther;
	private View mTrapExtra;
	private View mTrapOtherLL;
	
	/** current location information */
	private Location mLocation;
	/** location container view */
	private View mLocationContainer;
	/** loading view */
	private View mLocationLoading;
	/** location text view */
	private TextView mLocationText;
	private TextView mLocationAccuracy;
	private boolean mRecordLocation = false;
	
	private Button mBtnHabitat;
	
	/** picture attachment */
	private PictureAttachment mPictureAttachment = null;
	/** the picture file location */
	private File mPictureOutput = null;
	
	/** Indicates whether this activity is exiting */
    private boolean mExiting = false;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sample);
		this.findViewById(R.id.zoneButton).setOnClickListener(this);
		this.findViewById(R.id.selectSiteButton).setOnClickListener(this);
		this.findViewById(R.id.conditions).setOnClickListener(this);
		this.findViewById(R.id.soundButton).setOnClickListener(this);
		this.findViewById(R.id.pictureButton).setOnClickListener(this);
		this.findViewById(R.id.videoButton).setOnClickListener(this);	
		this.findViewById(R.id.barcodeButton).setOnClickListener(this);
		this.findViewById(R.id.species).setOnClickListener(this);
		mBtnHabitat = (Button) this.findViewById(R.id.btnHabitatCat);
		mBtnHabitat.setOnClickListener(this);
		// get database instance
		mDbHelper = DbHelper.getInstance(new BelvenoDatabaseSchema(this), false);
		// load views
		mLocationContainer = findViewById(R.id.locationContainer);
		mLocationLoading = findViewById(R.id.loadingLocation);
		mLocationText = (TextView)findViewById(R.id.locationText);	
		mLocationAccuracy = (TextView)findViewById(R.id.locationAccuracy);
		mResultContainer = findViewById(R.id.resultContainer);
		mResultList = (LinearLayout)findViewById(R.id.resultList);
		mAttachmentContainer = findViewById(R.id.attachmentContainer);
		mAttachmentList = (LinearLayout)findViewById(R.id.attachmentList);
		mBarcode = (EditText)findViewById(R.id.barcodeText);
		mNotes = (EditText)findViewById(R.id.sampleNotes);
		mTrapType = (Spinner)findViewById(R.id.sTrap);
		mTrap = (CheckBox)findViewById(R.id.cbTrap);
		mTrapNights = (EditText)findViewById(R.id.etTrap);
		mTrapExtra = (View)findViewById(R.id.trapExtra);
		mTrapOtherLL = (View)findViewById(R.id.llTrapOther);
		mTrapOther = (EditText)findViewById(R.id.etTrapOther);
		mTrap.setOnClickListener(this);
		mTrapType.setOnItemSelectedListener(this);
		String[] trapNames = Trap.getAllDescriptions();
		ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, trapNames);
		stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mTrapType.setAdapter(stringArrayAdapter);
		// if a standalone intent extra was provided load it
		if (getIntent().hasExtra("Standalone")) {
			if (getIntent().getBooleanExtra("Standalone", false))
				mStandalone = true;
			else
				mStandalone = false;
		}
		// if an id was given by another activity then load that sample
		if (getIntent().hasExtra("ID"))
			if (getIntent().getStringExtra("ID") != null)
				_id = Long.parseLong(getIntent().getStringExtra("ID"));
		load();
		// if we have no id value we must be a new sample
		if (getIntent().hasExtra("ID") == false) {
			// if the intent has a preset for conditions then lets select that in the dropdown
			if (getIntent().hasExtra("Conditions")) {
				mCondition = Condition.getFromID(getIntent().getIntExtra("Conditions", -1));
				if (mCondition != Condition.Unknown)
					((Button)findViewById(R.id.conditions)).setText(mCondition.getName());
			}
			// if a zone was passed from the previously visited activity default it
			if (getIntent().hasExtra("Zone")) {
				// cache it
				mZone = getIntent().getStringExtra("Zone");
				// if a zone has been passed then we really expect it to be something
				if (mZone != null && !"-1".equals(mZone)) {
					// set the zone text for the button
					((Button)findViewById(R.id.zoneButton)).setText(mZone);
					// enable the site button
					findViewById(R.id.selectSiteButton).setEnabled(true);	
					// if a site was also passed
					if (getIntent().hasExtra("Site")) {
						long siteID = getIntent().getLongExtra("Site", -1);
						// default the site collection
						mSite = new Site(this, mDbHelper, siteID);
						// set the site name in the dropdown
						if (mSite !=  null && mSite.getID() != -1)
							((Button)findViewById(R.id.selectSiteButton)).setText(mSite.getName());
					}
				}
			}
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Generate Sample ID");
			progressDialog.show();
			AsyncTask.execute(new Runnable() {
				@Override
				public void run() {
					Date date = new Date();
					String now = new SimpleDateFormat("yyyyMMddHHmm", Locale.ENGLISH).format(date);
					String countString = "SELECT COUNT(*) FROM tblSample WHERE SUBSTR(CreateDate,0,11) = '" + new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(date) + "'";
					if (getIntent().hasExtra("Site")){
						long siteID = getIntent().getLongExtra("Site", 0);
						Site site = new Site(SampleActivity.this, mDbHelper, siteID);
						now += site.getSiteName();
						mPrevSiteName = site.getSiteName();
						countString += " AND SiteID = " + getIntent().getLongExtra("Site", 0);
					}
					if (Storage.getString("ABBREV") == null) {
						String url = SyncFileService.getServerAddress() + "/NameAbbrev.ashx?token=" + Storage.getString("token");
						String abbrev = Http.HttpGet(url);
						if (abbrev != null && !abbrev.isEmpty()) {
							Storage.set("ABBREV",abbrev);
							now += abbrev;
						}
					} else 
						now += Storage.getString("ABBREV");
					String count = mDbHelper.getScalar(countString);
					if (count == null)
						mSampleID = now + "001";
					else {
						long countLong = Long.parseLong(count);
						countLong++;
						mSampleID = now + String.format("%03d", countLong);
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mBarcode.setText(mSampleID);
							progressDialog.dismiss();	
						}
					});
				}			
			});
		} 
		if (mSite == null) {
			// get site id
			long siteID = getIntent().getLongExtra("Site", -1);
			// default the site collection
			mSite = new Site(this, mDbHelper, siteID);
		}
		// show the up navigation in the action bar if available
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			getActionBar().setDisplayHomeAsUpEnabled(true);
		
		mView = getIntent().getBooleanExtra("VIEW", false);
		if (mView)
			disableInput();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// if no ID has been set by now make sure we save
		if (_id == -1) 
			save();
		// save id regardless
		savedInstanceState.putLong("ID", _id);
		if (mPictureOutput != null)
			savedInstanceState.putString("Picture", mPictureOutput.toString());
	}
	
	@Override
	public void onBackPressed(){
		Log.e("TAG", "back pressed");
		mExiting = true;
		cancel();
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.containsKey("ID"))
			_id = savedInstanceState.getLong("ID", _id);
		if (_id == -1 && getIntent().hasExtra("ID"))
			_id = getIntent().getLongExtra("ID", _id);
		if (_id != -1)
			load();
		if (savedInstanceState.containsKey("Picture"))
			mPictureOutput = new File(savedInstanceState.getString("Picture"));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		load();
		if (mRecordLocation)
			startLocation();
	}
	
	/** 
	 * GPS Accuracy From Documentation
	 * getAccuracy()
	 * Get the estimated accuracy of this position, in meters.
	 * We define accuracy as the radius from this position, within which the true position of the device resides with a probability of 68%, or in other words, if you draw a circle centred at this location's latitude and longitude, and with a radius equal to the accuracy, then there is a 68% probability that the true location is inside the circle.
	 */
	@Override
	public void onLocationChanged(Location location) {		
		// if we already have a location
		if (mLocation != null) {
			// check if the new location has better accuracy
			if (mLocation.getAccuracy() > location.getAccuracy())
				// store new location
				mLocation = location;
		} else 
			// store new location
			mLocation = location;
		mLocationLoading.setVisibility(View.GONE);
		mLocationContainer.setVisibility(View.VISIBLE);
		mLocationText.setText(LocationWrapper.getLocationString(mLocation));
		mLocationAccuracy.setText("Accuracy: "+LocationWrapper.getAccuracyText(mLocation));
	}
	
	/**
	 * Register for providers and location change events
	 */
	public void startLocation() {
		if (mLocationText.getText().equals( "Not recorded")) {
			mLocationLoading.setVisibility(View.VISIBLE);
			mLocationContainer.setVisibility(View.GONE);
		}
		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		locationManager.addGpsStatusListener(this);
		List<String> providers = locationManager.getAllProviders();
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE); 
		criteria.setBearingAccuracy(Criteria.ACCURACY_HIGH); 
		// getBestProvider gives null when every provider is switched off
		String provider = locationManager.getBestProvider(criteria,true);
		if (providers != null && providers.size() > 0 && provider != null) {
			locationManager.requestLocationUpdates(provider, 200, 1, this);
			Log.i("SampleActivity", "Start GPS capture in sample activity");
		} else {
			Toast.makeText(this, "GPS connect failed. Please check your GPS settings and re-connect.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Remove any location listeners for the activity
	 */
	public void stopLocation() {
		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		locationManager.removeGpsStatusListener(this);
		locationManager.removeUpdates(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		stopLocation();
		if (!mExiting)
			save();		
		mDbHelper.close();
	}
	
	private void disableInput() {
		

		this.findViewById(R.id.zoneButton).setEnabled(false);
		this.findViewById(R.id.selectSiteButton).setEnabled(false);
		this.findViewById(R.id.conditions).setEnabled(false);
		
		this.findViewById(R.id.recordContainer).setVisibility(View.GONE);
		this.findViewById(R.id.barcodeButton).setVisibility(View.GONE);
		this.findViewById(R.id.addResultContainer).setVisibility(View.GONE);
		
		this.findViewById(R.id.sampleNotes).setEnabled(false);
		EditText barcodeTextView = (EditText)this.findViewById(R.id.barcodeText);
		barcodeTextView.setEnabled(false);
		
		RelativeLayout.LayoutParams barcodeTextViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		barcodeTextViewParams.addRule(RelativeLayout.ALIGN_LEFT);
		barcodeTextViewParams.addRule(RelativeLayout.ALIGN_RIGHT);
		barcodeTextViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		
		
		mBtnHabitat.setEnabled(false);
		
		
		barcodeTextView.setLayoutParams(barcodeTextViewParams);
		
		mTrapNights.setEnabled(false);

		mTrap.setEnabled(false);
		mTrapType.setEnabled(false);
		mTrapOther.setEnabled(false);		

	}
	
	/**
	 * Refresh the result list
	 */
	private void refreshResultList() {
		if (mResultGroup == null)
			mResultGroup = new ResultGroup(this, mDbHelper);
		if (mResultAdapter == null)
			mResultAdapter = new ResultAdapter(this, mResultGroup);
		else
			mResultAdapter.SetResultGroup(mResultGroup);
		mResultAdapter.setOnZeroResultsListener(this);
		mResultAdapter.setOnDataChangeListener(this);
		if (mResultAdapter.getCount() > 0) { 
			mResultContainer.setVisibility(View.VISIBLE);
			mResultList.removeAllViews();
			for (int i = 0; i < mResultAdapter.getCount(); i++) {
				ResultView resultView = (ResultView)mResultAdapter.getView(i, null, mResultList);
				mResultList.addView(resultView);
				resultView.setOnResultClickListener(this);
				if (mResultAdapter.getCount() > (i + 1)) {
					// draw a thin line of colour between the list items
					View view = new View(this);
					view.setBackgroundColor(Color.parseColor("#BBBBBB"));
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					layoutParams.height = 1;
					mResultList.addView(view, layoutParams);
				}
			}
		} else
			this.mResultContainer.setVisibility(View.GONE);
	}
	
	/**
	 * Refresh the attachment list
	 */
	private void refreshAttachmentList() {
		if (mAttachmentGroup == null)
			mAttachmentGroup = new AttachmentGroup(this, mDbHelper);
		if (mAttachmentAdapter == null)
			mAttachmentAdapter = new AttachmentAdapter(this, mAttachmentGroup);
		else
			mAttachmentAdapter.SetAttachmentGroup(mAttachmentGroup);
		mAttachmentAdapter.setOnZeroAttachmentsListener(this);
		mAttachmentAdapter.setOnDataChangeListener(this);
		if (mAttachmentAdapter.getCount() > 0) { 
			mAttachmentContainer.setVisibility(View.VISIBLE);
			mAttachmentList.removeAllViews();
			for (int i = 0; i < mAttachmentAdapter.getCount(); i++) {
				AttachmentView attachmentView = (AttachmentView)mAttachmentAdapter.getView(i, null, mAttachmentList);
				mAttachmentList.addView(attachmentView);
				attachmentView.setOnAttachmentClickListener(this);
				if (mAttachmentAdapter.getCount() > (i + 1)) {
					// draw a thin line of colour between the list items
					View view = new View(this);
					view.setBackgroundColor(Color.parseColor("#BBBBBB"));
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					layoutParams.height = 1;
					mAttachmentList.addView(view, layoutParams);
				}
			}
		} else
			this.mAttachmentContainer.setVisibility(View.GONE);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mAttachmentGroup == null) {
			if (_id != -1) {
				Sample sample = new Sample(this, mDbHelper, _id);
				mAttachmentGroup = sample.getAttachmentGroup();
			} else
				mAttachmentGroup = new AttachmentGroup(this, mDbHelper);
		}
		// if this is an audio request
		if (requestCode == REQUEST_AUDIO) {
			if (resultCode == RESULT_OK) {
				SoundAttachment soundAttachment = new SoundAttachment(this, mDbHelper);
				soundAttachment.setDirectory(data.getStringExtra("DirectoryName"));
				soundAttachment.setFileName(data.getStringExtra("FileName"));
				Log.w("Record", "Created sound attachment with ID: "+soundAttachment.getID());
				mAttachmentGroup.AddAttachment(soundAttachment);
			}
		// if this is a video request
		} else if (requestCode == REQUEST_VIDEO) {
			if (resultCode == RESULT_OK) {
				VideoAttachment videoAttachment = new VideoAttachment(this, mDbHelper);
				videoAttachment.setUri(data.getData());
				Log.w("Record", "Created video attachment with ID: "+videoAttachment.getID());
				mAttachmentGroup.AddAttachment(videoAttachment);
			}
		// if this is a picutre request
		} else if (requestCode == REQUEST_PICTURE) {
			if (resultCode == RESULT_OK) {
				if (mPictureAttachment == null)
					mPictureAttachment = new PictureAttachment(this, mDbHelper);
				// this may still be null if this has been reloaded from an activity destroyal
				if (mPictureAttachment.getFile() == null && mPictureOutput != null)
					mPictureAttachment.setFile(mPictureOutput);
				Log.w("Record", "Created picture attachment with ID: "+mPictureAttachment.getID());
				mAttachmentGroup.AddAttachment(mPictureAttachment);
				mPictureAttachment = null;
			} else {
				if (mPictureAttachment != null && mPictureAttachment.getFile() != null)
					mPictureAttachment.getFile().delete();
				if (mPictureOutput != null)
					mPictureOutput = null;
				// attachment may be in the db fully
				if (mPictureAttachment != null && mPictureAttachment.getID() > 0)
					mPictureAttachment.DeleteAttachment(true);
				// clear memory version of picture attachment
				mPictureAttachment = null;
			}
		// scan request returned to us (barcode)
		} else if (requestCode == IntentIntegrator.REQUEST_CODE) {
	    	if (resultCode != RESULT_CANCELED) {
	    		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
	    		if (scanResult != null) {
					// get the scanned contents
					String ContainerID = scanResult.getContents();
	    			mBarcode.setText(ContainerID);
					// saved now, so the load() in onResume that follows the scanner keeps it
					save();
					Log.d("SampleActivity", ContainerID);
	    		}
	    	}
		// this must be a result request
		} else if (requestCode == REQUEST_RESULT) {
			if (resultCode == RESULT_OK) {
				String id = data.getStringExtra("ID");
				if (id != null) {
					Result result = new Result(this, mDbHelper, Long.valueOf(id));
					mResultGroup.AddResult(result);
				}
			}
		}
		refreshAttachmentList();		
		refreshResultList();
	}
	
	/**
	 * Allow the user to pick a zone
	 */
	private void zone() {
		DbHelper mDbHelper = DbHelper.getInstance(new BelvenoDatabaseSchema(this), false);
		final String[] zones = mDbHelper.getColumn("SELECT DISTINCT Zone FROM tblSite");
		// zones could be loaded
		if (zones.length > 0) {
			// building dialog for user
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Pick a zone");
			final Context ctx = SampleActivity.this;
			builder.setItems(zones, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int position) {
					// save current zone
					mZone = zones[position];
					((Button)((Activity)ctx).findViewById(R.id.zoneButton)).setText(mZone);
					// enable the site button
					((Activity)ctx).findViewById(R.id.selectSiteButton).setEnabled(true);					
				}
			});
			builder.create();
			builder.show();
		// no zones could be loaded
		} else
			Toast.makeText(this, "No zones could be found", Toast.LENGTH_SHORT).show();
		mDbHelper.close();
	}
	
	/**
	 * Allow the user to pick a site
	 */
	private void site() {
		DbHelper siteDbHelper = DbHelper.getInstance(new BelvenoDatabaseSchema(this), false);
		final String[] sites = siteDbHelper.getColumn("SELECT SiteName || ' (' || _id || ', ' || SubDistrict || ')' as Exp1 FROM tblSite WHERE Zone=?", mZone);
		// sites could be loaded
		if (sites.length > 0) {
			// building dialog for user
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Pick a site");
			final Context ctx = SampleActivity.this;
			builder.setItems(sites, new DialogInterface.OnClickListener() {
				/* (non-Javadoc)
				 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
				 */
				@Override
				public void onClick(DialogInterface dialog, int position) {
					final String site = sites[position];
					((Button)((Activity)ctx).findViewById(R.id.selectSiteButton)).setText(site);
					// we need to find the ID of the selected item
					String firstSplit[] = site.substring(site.lastIndexOf(" (")).split(" ");
					// split the bracket that ends the label on spaces:
					// [0] = empty
					// [1] = (_id,
					// strip the surrounding characters from the second
					firstSplit[1] = firstSplit[1].length() > 1 ? firstSplit[1].substring(1, firstSplit[1].length() - 1) : null;
					// if we are not null by now
					if (firstSplit[1] != null && firstSplit[1].length() > 0) {
						// split the item by spaces
						String[] secondSplit = firstSplit[1].split(" ");
						// we can now get our selected ID
						if (secondSplit.length > 0 && secondSplit[0].length() > 0) {
							Site pickedSite = new Site(ctx, mDbHelper, Long.valueOf(secondSplit[0]));		
							if (pickedSite.getID() != mSite.getID()) {
								mSite = pickedSite;
								// modify the barcode to make sure it contains the new site abbreviate
								// if there was a barcode to start with
								String barcode = mBarcode.getText().toString();
								// only handle barcodes in the generated format
								Pattern p = Pattern.compile("^[1-9][0-9]{3}(0[1-9]|1[0-2])([0-2][0-9]|3[0-1])([0-2][0-9])([0-6][0-9])[0-9a-zA-Z]{3,}[0-9]{3}");
								Matcher m = p.matcher(barcode);
								if (m.matches()) {
									// update site abbreviate
									barcode = barcode.substring(0,12);
									barcode += mSite.getSiteName();
									barcode += Storage.getString("ABBREV");
									// update the sample count holder
									String countString = "SELECT COUNT(*) FROM tblSample WHERE SUBSTR(CreateDate,0,11) = '" +  barcode.substring(6, 8) + "-" +  barcode.substring(4, 6) + "-" +  barcode.substring(0, 4) + "'";
									countString += " AND SiteID = " + mSite.getID();
									String count = mDbHelper.getScalar(countString);
									if (count == null)
										barcode += "001";
									else {
										long countLong = Long.parseLong(count);
										countLong++;
										barcode += String.format("%03d", countLong);
									}
									mBarcode.setText(barcode);
								}
							}
						} else
							Toast.makeText(ctx, "Site could not be resolved", Toast.LENGTH_SHORT).show();
					// site ID could not be torn out of the string
					} else 
						Toast.makeText(ctx, "Site could not be resolved", Toast.LENGTH_SHORT).show();
				}
			});
			builder.create();
			builder.show();
		// no sites could be loaded
		} else
			Toast.makeText(this, "No sites could be found", Toast.LENGTH_SHORT).show();
		siteDbHelper.close();
	}
	
	/**
	 * Check whether a string is all digits
	 * @param str The string in question
	 * @return Yes or No
	 */
	private boolean isAllDigits(String str) {
        if (str == null || str.isEmpty())
            return false;
        for (int nChar = 0; nChar < str.length(); nChar++)
            if (!Character.isDigit(str.charAt(nChar)))
                return false;
        return true;
    }
	
	/**
	 * Start the sound recording 
	 */
	private void sound() {
		startActivityForResult(new Intent(this, AudioActivity.class), REQUEST_AUDIO);
	}
	
	/**
	 * Take a picture
	 */
	private void picture() {
		if (isIntentAvailable(this, MediaStore.ACTION_IMAGE_CAPTURE)) {
			// save this for later
			mPictureAttachment = new PictureAttachment(this, mDbHelper);
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// set a capture size limit in bytes
			takePictureIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, Long.toString(512L));
			mPictureOutput = mPictureAttachment.createAttachmentFile();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPictureOutput));
			startActivityForResult(takePictureIntent, REQUEST_PICTURE);
		// if the application was unable to find an activity able to capture images show them this message
		} else 
			Toast.makeText(this, "Image capture is not available", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Record video
	 */
	private void video() {
		if (isIntentAvailable(this, MediaStore.ACTION_VIDEO_CAPTURE)) {
			Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
			startActivityForResult(takeVideoIntent, REQUEST_VIDEO);
		// if the application was unable to find an activity able to capture then show them this message
		} else 
			Toast.makeText(this, "Video capture is not available", Toast.LENGTH_SHORT).show();
	}
	
	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
	/**
	 * Allow the user to pick a condition
	 */
	private void conditions() {
		final Condition[] cs = Condition.getAll();
		List<String> conditions = new ArrayList<String>();
		for (Condition c : cs)
			conditions.add(c.getName());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Pick a condition");
		final Context ctx = SampleActivity.this;
		builder.setItems(conditions.toArray(new String[0]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				// get selected condition
				mCondition = cs[position];
				((Button)((Activity)ctx).findViewById(R.id.conditions)).setText(mCondition.getName());
				dialog.dismiss();
			}
		});
		builder.create();
		builder.show();
	}
	
	/**
	 * View event handler, calling
	 * the individual view functions that lead to dialogs
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case (R.id.zoneButton): {
			zone();
			break;
		}
		case (R.id.selectSiteButton): {
			site();
			break;
		}
		case (R.id.soundButton): {
			sound();
			break;
		}
		case (R.id.pictureButton): {
			picture();
			break;
		}
		case (R.id.videoButton): {
			video();
			break;
		}
		case (R.id.conditions): {
			conditions();
			break;
		}
		case (R.id.barcodeButton): {
			IntentIntegrator.initiateScan(SampleActivity.this);
			break;
		}
		case (R.id.btnHabitatCat): {
			selectHabitat();
			break;
		}
		case R.id.species:{
			result();
			break;
		}
		case R.id.cbTrap:{
			if (mTrap.isChecked()) {
				mTrapExtra.setVisibility(View.VISIBLE);
			} else {
				mTrapExtra.setVisibility(View.GONE);
			}
			break;
		}
		
		}
	}
	
	/**
	 * Select habitat
	 */
	private void selectHabitat() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select habitat");
		// here we will thow some habitats for the user to pick from
		builder.setItems(
				Habitats, 
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog, int position) {
						mBtnHabitat.setText(Habitats[position]);
					}
				});
		builder.create();
		builder.show();
	}

	/**
	 * Open the result screen
	 */
	public void result() {
		startActivityForResult(new Intent(this, ResultActivity.class), REQUEST_RESULT);
	}
	
	@Override
	public void OnZeroAttachments() {
		mAttachmentContainer.setVisibility(View.GONE);
	}
	
	@Override
	public void OnAttachmentClick(AttachmentAdapter adapter, Attachment attachment, int position) {
		Attachment attach = adapter.getItem(position);
		// lauch the associated content
		if (attach.getTypeID() == SoundAttachment.ATTACHMENT_TYPE) {
			SoundAttachment soundAttachment = new SoundAttachment(attach);
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(soundAttachment.getUri() , "audio/*");
			startActivity(intent);			
		} else if (attach.getTypeID() == PictureAttachment.ATTACHMENT_TYPE) {
			PictureAttachment pictureAttachment = new PictureAttachment(attach);
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(pictureAttachment.getUri() , "image/*");
			startActivity(intent);
		} else if (attach.getTypeID() == VideoAttachment.ATTACHMENT_TYPE) {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(((VideoAttachment)attach).getUri() , "video/*");
			startActivity(intent);
		}
	}
	
	@Override
	public void OnDataChange() {
		refreshAttachmentList();
		refreshResultList();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	      MenuInflater inflater = getMenuInflater();
	      if(getIntent().getBooleanExtra("VIEW",false))
	    	  inflater.inflate(R.menu.view_sample_menu, menu);
	      else
	    	  inflater.inflate(R.menu.sample_menu, menu);
	      return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getItemId())
	    {
	        case R.id.menu_save:
	        	save();
	        	return true;
	        case R.id.menu_accept:
	        	save();
	        	finish();
	        	return true;
	        case R.id.menu_cancel:
	        	mExiting = true;
	            cancel();
                return true;
	        case R.id.menu_edit:
	        	Intent intent = new Intent(SampleActivity.this, SampleActivity.class);
	            intent.putExtra("ID", String.valueOf(_id));
	            intent.putExtra("VIEW", false);
	            startActivity(intent);
	        	return true;
	        case R.id.help:	
	        	Intent helpIntent = new Intent (Intent.ACTION_VIEW, Uri.parse("http://belveno.example//Help/Mobile/?Guide=Sample"));
	        	startActivity(helpIntent);
	        	return true;
	        case android.R.id.home:
	        	mExiting = true;
	            cancel();
	            return true;
	        default:
	            return false;
	    }
		
	}
	
	/**
	 * Load the sample
	 */
	private void load() {
		load(false);		
	}
	
	private void load(boolean saving) {
		// load existing record
		if (_id != -1) {
			Sample sample = new Sample(this, mDbHelper, _id);
			if (sample.getNote() != null)
				mNotes.setText(sample.getNote().getNote());
			mBarcode.setText(sample.getBarcode());
			mCondition = sample.getConditions();
			if(mCondition != null) {
				if (mCondition != Condition.Unknown)
					((Button)findViewById(R.id.conditions)).setText(mCondition.getName());
			}
			mStandalone = sample.getStandalone();
			mSite = sample.getSite();
			if (mSite !=  null) {
				// zone id
				mZone = String.valueOf(mSite.getZoneID());
				// if a zone has been passed then we really expect it to be something
				if (mZone != null && !"-1".equals(mZone)) {
					// set the zone text for the button
					((Button)findViewById(R.id.zoneButton)).setText(mZone);
					// enable the zone button
					if (!mView)
						((Button)findViewById(R.id.zoneButton)).setEnabled(true);
					// enable the site button
					if (!mView)
						findViewById(R.id.selectSiteButton).setEnabled(true);
					// set the site name in the dropdown
					if (mSite !=  null && mSite.getID() != -1)
						((Button)findViewById(R.id.selectSiteButton)).setText(mSite.getName());
				}
			}
			
			if (sample.getAttachmentGroup() != null) {
				AttachmentGroup oldAttachments = sample.getAttachmentGroup();
				AttachmentGroup newAttachments = mAttachmentGroup;
				if (newAttachments != null) {
					for (Attachment attachment : newAttachments.getAttachments())
						oldAttachments.AddAttachment(attachment);
				}
				mAttachmentGroup = oldAttachments;
			}
			
			if (sample.getResultGroup() != null) {
				ResultGroup oldResults = sample.getResultGroup();
				ResultGroup newResults = mResultGroup;
				if (newResults != null) {
					for (Result result : newResults.getResults())
						oldResults.AddResult(result);
				}
				mResultGroup = oldResults;
			}
			
			if (sample.getIsTrap()) {
				mTrap.setChecked(true);
				mTrapExtra.setVisibility(View.VISIBLE);
			} else {
				mTrapExtra.setVisibility(View.GONE);
			}
			
			Trap trapType = sample.getTrap();
			if(!trapType.equals(Trap.Unknown)){
				for(int idx = 0; idx < mTrapType.getAdapter().getCount(); idx++){
					if(trapType.getName().equals(mTrapType.getAdapter().getItem(idx).toString())){
						mTrapType.setSelection(idx);
					}
				}
				
				if(trapType.equals(Trap.Other)){
					mTrapOtherLL.setVisibility(View.VISIBLE);
				}else{
					mTrapOtherLL.setVisibility(View.GONE);
				}
			}
			String trapNights = sample.getTrapNights();
			if(trapNights != null){
				mTrapNights.setText(trapNights);
			}
			String other = sample.getTrapOther();
			if(other != null){
				mTrapOther.setText(other);
			}
			
			LocationWrapper location = sample.getLocation();
			mLocationLoading.setVisibility(View.GONE);
			mLocationContainer.setVisibility(View.VISIBLE);
			if (location != null) {
				mLocation = location.getLocation();
				mLocationAccuracy.setText(location.getAccuracyText());
				mLocationText.setText(location.toString());
			// new location
			} else{
				mLocation = null;
				startLocation();
				mLocationText.setText("Not recorded");
			}
	
			int habitatCatVal = Integer.parseInt(sample.getHabitatCat());
			
			if(HabitatMap.containsValue(habitatCatVal)){
				for(String key : HabitatMap.keySet()){
					if(HabitatMap.get(key) == habitatCatVal){
						mBtnHabitat.setText(key);
						break;
					}
				}
			}
		} else {
			startLocation();
		}
		refreshAttachmentList();
		refreshResultList();
	}
	
	/**
	 * Save sample record to the database
	 */
	private void save() {
		Sample sample;
		if (_id == -1)
			sample = new Sample(this, mDbHelper);
		else
			sample = new Sample(this, mDbHelper, _id);
		String notes = mNotes.getText().toString();
		String mBarcodeText = mBarcode.getText().toString();
		NoteAttachment check = sample.getNote();
		if (check == null)
			check = new NoteAttachment(this, mDbHelper);
		check.setNote(notes);
		sample.setNote(check);
		sample.setStandalone(mStandalone);
		sample.setConditions(mCondition);
		sample.setSite(mSite);
		sample.setBarcode(mBarcodeText);
		if(HabitatMap.containsKey(mBtnHabitat.getText())){
			sample.setHabitatCat(HabitatMap.get(mBtnHabitat.getText()));
		} else {
			sample.setHabitatCat(0);
		}
		sample.setIsTrap(mTrap.isChecked());
		String trapText = mTrapNights.getText().toString();
		if(trapText != null){
			sample.setTrapNights(trapText);
		}
		trapText= mTrapOther.getText().toString();
		if(trapText != null){
			sample.setTrapOther(trapText);
		}
		sample.setTrap( Trap.getFromDescription(mTrapType.getSelectedItem().toString()));
		// sync up attachments, this is really acting like a copy method
		if (mAttachmentGroup != null) {
			for (Attachment attachment : mAttachmentGroup.getAttachments())
				sample.addAttachment(attachment);
		}
		if (mResultGroup != null) {
			for (Result result : mResultGroup.getResults())
				sample.addResult(result);
		}
		mAttachmentGroup = sample.getAttachmentGroup();
		mResultGroup = sample.getResultGroup();
		LocationWrapper wrapper = sample.getLocation();
		// we have a location to add
		if (mLocation != null && (wrapper == null || wrapper.getID() == -1)) {
			//Set location
			sample.setLocation(new LocationWrapper(this, mDbHelper, mLocation));
		// we have no location to add
		} else if (wrapper == null || (wrapper != null && wrapper.getID() == -1))
			Toast.makeText(this, "No location added to this sample", Toast.LENGTH_SHORT).show();
		// save and handle result
		if (sample.save()) {
			// pass the saved id back to the calling activity
			Intent data = new Intent();
			data.putExtra("ID", String.valueOf(sample.getID()));
			_id = sample.getID();
			if (getParent() == null)
				setResult(Activity.RESULT_OK, data);
			else
				getParent().setResult(Activity.RESULT_OK, data);
		} else
			Toast.makeText(this, "There was a problem saving this sample", Toast.LENGTH_SHORT).show();
		
	}
	
	/**
	 * Cancel all activity actions
	 */
	private void cancel() {
		if (mView) {
			finish();
		}
		else{
			AlertDialog finishEditDialog = new AlertDialog.Builder(this).create();
			finishEditDialog.setMessage("Are you sure you wish to return?\r\n\r\nYou will lose all data not saved!");
			final Context ctx = this;
			finishEditDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if(_id == -1)
						mAttachmentGroup.delete();
					((Activity)ctx).finish();
				}
			});
			finishEditDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			finishEditDialog.show();
		}
	}

	@Override
	public void OnZeroResults() {
		mResultContainer.setVisibility(View.GONE);
	}
	
	@Override
	public void OnResultClick(ResultAdapter adapter, Result result, int position) {
		Intent intent = new Intent(this, ResultActivity.class);
		intent.putExtra("ID",String.valueOf(result.getID()));
		intent.putExtra("VIEW",mView);
		startActivityForResult(intent, REQUEST_RESULT);
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		Trap trapType = Trap.Unknown;
		
		try {
			trapType = Trap.getFromDescription(parent.getItemAtPosition(position).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(trapType.equals(Trap.Other))
			mTrapOtherLL.setVisibility(View.VISIBLE);
		else
			mTrapOtherLL.setVisibility(View.GONE);
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	public void onGpsStatusChanged(int event) {

	}
	
	@Override
	public void onProviderDisabled(String provider) {
	}



	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if (status == LocationProvider.AVAILABLE)
			Toast.makeText(this, "GPS connected.", Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(this, "GPS connect failed. Please check your GPS settings and re-connect.", Toast.LENGTH_SHORT).show();
	}
}
