/*
 * Shows a form for recording one survey result: a species, a life stage, a count, comments and a
 * GPS fix. When started with an "ID" string extra, onCreate calls load to fill the widgets from
 * that stored Result. Without it, a new record is begun and Play Services location updates are
 * requested. onLocationChanged keeps the most accurate fix seen, and the accept menu item calls
 * save, which writes the fields and the fix into a Result and returns its ID to the caller. A true
 * "VIEW" extra makes the form read-only and changes the menu.
 */
package nz.belveno.mcslabsms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import nz.belveno.mcslabsms.database.BelvenoDatabaseSchema;
import nz.belveno.mcslabsms.location.LocationWrapper;
import nz.belveno.mcslabsms.types.Result;
import nz.norberel.DatabaseHelper.DbHelper;

public class ResultActivity extends Activity implements
	 GooglePlayServicesClient.ConnectionCallbacks, 
     GooglePlayServicesClient.OnConnectionFailedListener, LocationListener,View.OnClickListener {

	/**
	 * Last entry of the species list; choosing it shows the free-text species box and clears
	 * mSpeciesID.
	 */
	public static final String altSpecies = "Other";

	// Milliseconds per second
	private static final int MILLISECONDS_PER_SECOND = 1000;
	// Update frequency in seconds
	public static final int UPDATE_INTERVAL_IN_SECONDS = 8;
	// Update frequency in milliseconds
	private static final long UPDATE_INTERVAL
			= MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
	// The fastest update frequency, in seconds
	private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
	// A fast frequency ceiling in milliseconds
	private static final long FASTEST_INTERVAL =
			MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;	

	/**
	 * ID of the Result being edited; -1 means a new record, and only then does startLocation
	 * connect the location client.
	 */
	private long _id = -1;
	/**
	 * Species row ID; -1 means no listed species, with the name taken from mSpeciesText instead.
	 */
	private long mSpeciesID = -1;

	private DbHelper mDbHelper;
	/**
	 * True when opened with the "VIEW" extra; it skips location updates and lets cancel finish
	 * without asking.
	 */
	private boolean mView = false;

	private View mSpeciesContainer;
	private View mLocationContainer;
	private View mLocationLoading;
	private Button mSpeciesButton;
	private Button mLifeStageButton;
	private TextView mLocationText;
	private TextView mLocationAccuracy;

	private EditText mSpeciesText;
	private EditText mComments;
	private EditText mNumber;

    private LocationClient mLocationClient;
    private LocationRequest mLocationRequest;
    /**
     * Best fix so far, or the stored fix when loaded; save turns it into a LocationWrapper.
     */
    private Location mLocation;
    /**
     * Created lazily by load or save, so repeated saves reuse one Result and its ID.
     */
    private Result mResult;
	
    /**
     * Back goes through the same confirmation as the cancel and home items.
     */
    public void onBackPressed()
    {
    	cancel();
    }

	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);

		mDbHelper = DbHelper.getInstance(new BelvenoDatabaseSchema(this),false);

		mSpeciesContainer = findViewById(R.id.speciesContainer);
		mLocationContainer = findViewById(R.id.locationContainer);
		mLocationLoading = findViewById(R.id.loadingLocation);
		mSpeciesButton = (Button) findViewById(R.id.species);
		mLifeStageButton = (Button) findViewById(R.id.lifeStage);
		mSpeciesText = (EditText) findViewById(R.id.speciesText);
		mComments = (EditText) findViewById(R.id.comments);
		mNumber = (EditText) findViewById(R.id.number);

		mSpeciesButton.setOnClickListener(this);
		mLifeStageButton.setOnClickListener(this);

		mLocationText = (TextView) findViewById(R.id.locationText);
		mLocationAccuracy = (TextView) findViewById(R.id.locationAccuracy);

		// The ID arrives as a string extra and is parsed to a long; a non-numeric value would
		// throw here.
		Intent intent = getIntent();
		if(intent.hasExtra("ID"))
			_id = Long.valueOf(intent.getStringExtra("ID"));

		// load runs before mView is read, so it still sees mView as false; in it, startLocation
		// only acts when _id is -1.
		load();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
        {
        	getActionBar().setDisplayHomeAsUpEnabled(true);
        }

		mView = getIntent().getBooleanExtra("VIEW", false);

		if (mView)
			disableInput();
	}

    public void disableInput()
    {

    	mSpeciesButton.setEnabled(false);
    	mLifeStageButton.setEnabled(false);
    	mComments.setEnabled(false);
    	mSpeciesText.setEnabled(false);
    	mNumber.setEnabled(false);
    }

	public void onResume()
	{
		super.onResume();

		// Restarts location on every resume because onPause disconnects the client.
		if (!mView)	startLocation();
	}

	// <GPS Code>
    @Override
    public void onConnected(Bundle dataBundle) {
        // Requests high-accuracy fixes about every 8 s, accepting them as often as every 1 s.
        mLocationRequest = LocationRequest.create();

        // Use high accuracy
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Set the update interval to 8 seconds
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        // Set the fastest update interval to 1 second
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

        if (mLocationClient.isConnected())
        {
        	mLocationClient.requestLocationUpdates(mLocationRequest, this);
        }
        else
    		mLocationClient.connect();
    }

	/*
     * Called by Location Services if the attempt to
     * Location Services fails.
     */
     public void onConnectionFailed(ConnectionResult connectionResult)
     {
     }


 	public void startLocation()
 	{
 		// Skips the connect when a client already exists and is connected or connecting, so
 		// repeated calls do not open a second connection.
 		if (	
 				(mLocationClient == null) || (!mLocationClient.isConnected() && !mLocationClient.isConnecting()))
 		{
 			if (_id == -1)
 			{
		        mLocationClient = new LocationClient(this, this, this);
		        mLocationClient.connect();
 			}
 		}
 	}

 	public void stopLocation()
 	{
 		// A connected client first has its update request removed, then it is disconnected.
 		if (mLocationClient != null &&
 				mLocationClient.isConnected())
 		{
			mLocationClient.removeLocationUpdates(this);
			mLocationClient.disconnect();			
 		}
 		else if (mLocationClient != null)
 		{
 			// still connecting: disconnecting stops onConnected from requesting updates later
 			mLocationClient.disconnect();
 		}
 	}

	public void onPause()
	{
		super.onPause();

		stopLocation();
		// The database helper is closed on each pause.
		mDbHelper.close();
	}
	
	public void onDestroy()
	{
		super.onDestroy();
	}

    /*
     * Called by Location Services if the connection to the
     * location client drops because of an error.
     */

    public void onDisconnected() {
    }

    public void onLocationChanged(Location loc) {
        if (mLocation != null)
        {
        	// A smaller accuracy radius is better: with 20 m held, a 12 m fix replaces it, while a
        	// 30 m fix is ignored.
        	if (mLocation.getAccuracy() > loc.getAccuracy())
        		mLocation = loc;
        }
        else
        	mLocation = loc;
        
        // The first fix swaps the loading indicator for the location panel.
        mLocationLoading.setVisibility(View.GONE);
        mLocationContainer.setVisibility(View.VISIBLE);
        
        mLocationText.setText(LocationWrapper.getLocationString(mLocation));
        mLocationAccuracy.setText("Accuracy: " + LocationWrapper.getAccuracyText(mLocation));
    }
	// </GPS Code>

	@Override
	public void onClick(View v) {
		
		switch (v.getId())
		{
			case R.id.species:
				species();
				break;
			case R.id.lifeStage:
				life();
				break;
		}
	}

	public void species()
	{
    	// Each entry reads "name (id)" so the ID can be recovered from the chosen label; rows
    	// whose name contains "Not one" are left out.
    	String[] column = mDbHelper.getColumn("SELECT SpeciesName || ' (' || _id || ')' FROM tblSpecies WHERE SpeciesName NOT LIKE '%Not one%'");
    	final String[] full = new String[column.length + 1];
    	
    	// Copies the rows and adds altSpecies as the extra last entry.
    	for (int i = 0; i < column.length; i++)
    		full[i] = column[i];
    	
    	full[column.length] = altSpecies;
    	
    	
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	  builder.setTitle("Pick a species");
    	  final ResultActivity ctx = this;
    	  
    	  DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
    		   public void onClick(DialogInterface dialog, int which) {
    		      mSpeciesButton.setText(full[which]);
    		      
    		      // Free-text case: the extra box is shown and mSpeciesID goes back to -1.
    		      if (full[which].equals(altSpecies) || full[which].contains("Not one"))
    		      {
    		    		  mSpeciesContainer.setVisibility(View.VISIBLE);
    		    		  mSpeciesID = -1;
    		      }
	    		  else
	    		  {
	    			  mSpeciesContainer.setVisibility(View.GONE);
	    			  
	    			  // The species id is the last word, wrapped in brackets
	    			  String[] idSplit = full[which].split(" ");
	    			  
	    			  // Takes the last space-separated word and strips its first and last
	    			  // characters: "Name (12)" gives "(12)", then "12", then mSpeciesID 12.
	    			  if (idSplit[idSplit.length - 1] == null || idSplit[idSplit.length - 1].length() <= 0)
		    			  Toast.makeText(ctx, "Species could not be resolved", Toast.LENGTH_SHORT).show();
	    			  else
	    			  {
		    			  if (idSplit[idSplit.length - 1].substring(1, idSplit[idSplit.length - 1].length() - 1).length() > 0)
		    			  {
		    				  Log.w("SpeciesID",idSplit[idSplit.length - 1].substring(1, idSplit[idSplit.length - 1].length() - 1));
		    				  mSpeciesID = Long.parseLong(idSplit[idSplit.length - 1].substring(1, idSplit[idSplit.length - 1].length() - 1));
		    			  }
		    			  else
		    				  Toast.makeText(ctx, "Species could not be resolved", Toast.LENGTH_SHORT).show();
	    			  }
	    		  	}
    		      
    		      dialog.dismiss();
    		   }
    	     };
    	  	  builder.setItems(full, listener);
    	  builder.create();

    	  builder.show();
		
	}

	public void life()
	{
    	// These labels must match the strings that save and load map to life-stage codes 0 and 1.
    	final String[] full = new String[2];
    	
    	full[0] = "Adult";
    	full[1] = "Larve";
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	  builder.setTitle("Pick a life stage");
    	  DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
    		   public void onClick(DialogInterface dialog, int which) {
    		      mLifeStageButton.setText(full[which]);
    		      dialog.dismiss();
    		   }
    	     };
    	  	  builder.setItems(full, listener);
    	  builder.create();

    	  builder.show();
		
	}

	public boolean save()
	{
		// Location is stopped first so the fix being saved cannot change afterwards.
		stopLocation();

		// A new Result gets its ID on creation, and _id is updated so later saves and the edit
		// item use it.
		if (mResult == null)
			if (_id == -1)
			{
				mResult = new Result(this,mDbHelper);
				_id = mResult.getID();
			}
			else
				mResult = new Result(this,mDbHelper,_id);

		mResult.setSpeciesID(mSpeciesID);
		mResult.setSpeciesText(mSpeciesText.getText().toString());
		mResult.setComments(mComments.getText().toString());
		mResult.setNumber(mNumber.getText().toString());

		// The label on the button is mapped to a code: "Adult" is 0, "Larve" is 1, and an unchosen
		// label gives -1.
		String stage = mLifeStageButton.getText().toString();
		int code = -1;
		
		if (stage.equals("Adult"))
			code = 0;
		else if (stage.equals("Larve"))
			code = 1;
		
		mResult.setLifeStage(code);
		
		LocationWrapper location = mResult.getLocation();
		
		// A fix is attached only when the Result has no stored location (null or ID -1); an
		// existing location is never replaced.
		if (mLocation != null && (location == null || location.getID() == -1))
		{
			location = new LocationWrapper(this, mDbHelper, mLocation);
			mResult.setLocation(location);
		}
		else if (location == null || location.getID() == -1)
		{
			Toast.makeText(this, "No location added to this result", Toast.LENGTH_SHORT).show();
		}
		

		// Always reports success; the accept item depends on this to return the ID and finish.
		return true;
	}

	public void load()
	{
		// A new record has nothing to load and only starts location.
		if (_id != -1)
		{
			mResult = new Result(this,mDbHelper,_id);

			String comments = mResult.getComments();
			String speciesText = mResult.getSpeciesText();
			int lifeStage = mResult.getLifeStage();
			String number = mResult.getNumber();
			long speciesID = mResult.getSpeciesID();
			
			if (comments != null)
				mComments.setText(comments);
			if (speciesText != null)
				mSpeciesText.setText(speciesText);
			
			// Codes other than 0 and 1 leave the button's default label.
			switch (lifeStage)
			{
				case 0:
					mLifeStageButton.setText("Adult");
					break;
				case 1:
					mLifeStageButton.setText("Larve");
					break;
			}

			if (number != null)
				mNumber.setText(number);

			mSpeciesID = speciesID;
			
			// A stored species ID is looked up to rebuild the same "name (id)" label that the
			// picker shows; -1 shows altSpecies and the free-text box.
			if (mSpeciesID != -1)
			{
				String name = mDbHelper.getScalar("SELECT SpeciesName || ' (' || _id || ')' FROM tblSpecies WHERE _id=?", String.valueOf(speciesID));
	
				if (name != null)
					mSpeciesButton.setText(name);

				mSpeciesContainer.setVisibility(View.GONE);
				
			}
			else
			{
				mSpeciesButton.setText(ResultActivity.altSpecies);
				mSpeciesContainer.setVisibility(View.VISIBLE);
			}

			LocationWrapper location = mResult.getLocation();
			// The location panel is shown at once, because a loaded record shows its stored fix or
			// "Not recorded" instead of waiting for GPS.
			mLocationLoading.setVisibility(View.GONE);
			mLocationContainer.setVisibility(View.VISIBLE);

			if (location != null)
			{
				mLocation = location.getLocation();
				mLocationAccuracy.setText(location.getAccuracyText());
				mLocationText.setText(location.toString());
			}
			else
			{
				mLocation = null;
				startLocation();
				mLocationText.setText("Not recorded");
				mLocationAccuracy.setText("");
			}
		}
		else
			startLocation();

	}

	public void cancel()
	{
		// Read-only mode has nothing unsaved, so it finishes without a prompt.
		if (mView)
		{
			finish();
		}
		else
		{
			AlertDialog confirm = new AlertDialog.Builder(this).create();

			confirm.setMessage("Are you sure you wish to return?" + "\r\n\r\n" + "You will lose all data not saved!");

			final Context ctx = this;

			confirm.setButton(AlertDialog.BUTTON_POSITIVE,"Yes",new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					((Activity) ctx).finish();
				}
			});

			confirm.setButton(AlertDialog.BUTTON_NEGATIVE,"No",new DialogInterface.OnClickListener()
			{

				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});

			confirm.show();			
		}
	}

	// Menu
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();

		// The "VIEW" extra chooses the menu resource, so a read-only screen gets its own item set.
		if (getIntent().getBooleanExtra("VIEW", false))
			inflater.inflate(R.menu.view_result_menu,menu);
		else
			inflater.inflate(R.menu.result_menu,menu);

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_accept:
				// The new or existing ID goes back as a string "ID" extra, matching how onCreate
				// reads it.
				if (save())
				{
					Intent intent = new Intent();
					intent.putExtra("ID",String.valueOf(mResult.getID()));

					// When the activity is nested, the result is set on the parent.
					if (getParent() == null)
						setResult(Activity.RESULT_OK, intent);
					else
						getParent().setResult(Activity.RESULT_OK, intent);

					finish();
				}
				break;
			case R.id.menu_edit:

				// Editing opens a new instance for the same ID with "VIEW" false, and this
				// read-only screen stays open.
				Intent intent = new Intent(this,ResultActivity.class);
				intent.putExtra("ID",String.valueOf(_id));
				intent.putExtra("VIEW", false);
				startActivity(intent);

				break;
			case R.id.menu_cancel:
				cancel();
				break;
			case R.id.help:
				Intent browser = new Intent(Intent.ACTION_VIEW,Uri.parse("http://help.example//Help/Mobile/?Guide=Result"));
				startActivity(browser);
				break;
			case android.R.id.home:
				cancel();
				break;
			default:
				// Unhandled items return false so they reach the default handling.
				return false;
		}

		return true;
	}
}
