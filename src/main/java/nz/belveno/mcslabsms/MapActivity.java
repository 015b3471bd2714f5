/*
 * Loads one track's stored locations and hands them to the elevation view. Their ids come from
 * tblLocation rows sharing the track's LocationGroupID, ordered by time with the id breaking ties,
 * and each is read back as a Location through LocationWrapper.
 */
package nz.belveno.mcslabsms;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;

import nz.belveno.mcslabsms.database.BelvenoDatabaseSchema;
import nz.belveno.mcslabsms.location.ElevationView;
import nz.belveno.mcslabsms.location.LocationWrapper;
import nz.norberel.DatabaseHelper.DbHelper;

/**
 * Shows the stored locations of the track given as "TrackID" (a long), in recording order.
 */
public class MapActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        DbHelper dbHelper = DbHelper.getInstance(new BelvenoDatabaseSchema(this), false);
        String[] ids = dbHelper.getColumn("SELECT l._id FROM tblLocation l JOIN tblTrack t ON l.LocationGroupID = t.LocationGroupID"
                + " WHERE t._id=? ORDER BY l.Time, l._id", String.valueOf(getIntent().getLongExtra("TrackID", -1L)));
        Location[] locations = new Location[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // getColumn leaves out NULLs, so each entry is an _id value passed to parseLong.
            locations[i] = new LocationWrapper(this, dbHelper, Long.parseLong(ids[i])).getLocation();
        }
        ((ElevationView) findViewById(R.id.elevationView)).setLocations(locations);
    }
}
