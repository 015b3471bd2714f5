/*
 * Builds and shows a list of sites to pick from. For a chosen zone the sites are grouped by
 * sub-district; when the zone is 0 it shows the five sites nearest the device's last known
 * position. MyCreate does all the loading: it queries tblSite through DbHelper, fills mSites, and
 * hands that list with the listener to a SiteListAdapter. onCreateView only attaches that adapter
 * to the list view, so MyCreate has to run first.
 */
package nz.belveno.mcslabsms.modules;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import nz.belveno.mcslabsms.R;
import nz.belveno.mcslabsms.database.BelvenoDatabaseSchema;
import nz.belveno.mcslabsms.provider.Contract.Tables;
import nz.renleto.datatable.DataTable;
import nz.norberel.DatabaseHelper.DbHelper;

public class SiteSelectionPageFragment extends Fragment
{
    /**
     * Stored by MyCreate and read only when the adapter is built.
     */
    private int mZone;
    private SiteSelectionDialog.OnSiteSelectedListener OnSiteSelectedListener;
    private SiteListAdapter mSiteListAdapter;

    /**
     * One entry per group. Each map holds a single key, an upper-cased sub-district or
     * NEARBY_SITES, mapped to its site labels in query order. A list of one-key maps keeps the
     * groups in the order they were first met, and that order follows the SQL ORDER BY.
     */
    List<HashMap<String, List<String>>> mSites = new LinkedList<HashMap<String,List<String>>>();

    /*
    mZone=0 implies location based
     */
    public void MyCreate(Context Context, int Zone, SiteSelectionDialog.OnSiteSelectedListener onSiteSelectedListener)
    {
        this.mZone = Zone;
        this.OnSiteSelectedListener = onSiteSelectedListener;

        // Opened once for both branches and closed once the queries are done, before the adapter
        // is built; nothing after the close reads the database.
        DbHelper db = DbHelper.getInstance(new BelvenoDatabaseSchema(Context), false);

        if (Zone != 0) {

            // The zone is bound as a string; compared with the INTEGER Zone column, SQLite turns
            // "3" back into 3, so rows storing 3 match. Sorting by sub-district, then name,
            // delivers the sites grouped and alphabetical.
            DataTable subDistricts = db.getDataTable(
                    "SELECT SubDistrict, SiteName || ' (' || _id || ', ' || SubDistrict || ')' as Exp1 FROM " +
                            Tables.Site.NAME + " WHERE " + Tables.Site.Columns.ZONE + "=? ORDER BY " + Tables.Site.Columns.SUB_DISTRICT + ", " + Tables.Site.Columns.SITE_NAME,
                    String.valueOf(Zone));
            if (subDistricts != null && subDistricts.getCount() > 0) {
                for (int i = 0; i < subDistricts.getCount(); i++) {
                    // Trimmed and upper-cased so " north" and "North" share one group, while the
                    // label keeps the raw spelling, e.g. key "NORTH" with label "A (12, North)".
                    String subDistrict = subDistricts.Rows.get(i).getString(Tables.Site.Columns.SUB_DISTRICT).trim().toUpperCase();
                    String site = subDistricts.Rows.get(i).getString("Exp1"); //Gets the columns joined into a string, e.g "Site Name (Site #, Sub-district)"

                    HashMap<String, List<String>> subDistrictMap = null;
                    // A linear search over the existing groups. Grouping relies on this lookup
                    // rather than on adjacent rows, because the SQL sorts by the raw sub-district
                    // while the keys are normalised.
                    for (int j = 0; j < mSites.size(); j++) {
                        if (mSites.get(j).containsKey(subDistrict)) {
                            subDistrictMap = mSites.get(j);
                            break;
                        }
                    }//for

                    // First row of a new sub-district: start its group after the groups already
                    // seen.
                    if (subDistrictMap == null) {
                        //Create a new map
                        subDistrictMap = new HashMap<String, List<String>>();
                        subDistrictMap.put(subDistrict, new LinkedList<String>());
                        mSites.add(subDistrictMap);
                    }//if

                    //All new sub-districts and sites should have been created at this point
                    subDistrictMap.get(subDistrict).add(site);

                }//for
            }
        }

        else //Zone == 0
        {
            LocationManager locationManager = (LocationManager)Context.getSystemService(Context.LOCATION_SERVICE);
            List<String> providerList = locationManager.getAllProviders();
            Location location = null;
            // the first provider that has a last fix gives the location
            for(int p = 0; providerList != null && p < providerList.size() && location == null; p++)
                location = locationManager.getLastKnownLocation(providerList.get(p));

            // If no provider has a last fix, nothing is added, mSites stays empty and the toast
            // below fires.
            if(location != null)
            {
                // Ranks sites by squared difference in degrees; a square root would not change the
                // order, so it is skipped. E.g. device (-41.3, 174.8) and site (-41.2, 174.7) give
                // 0.01 + 0.01 = 0.02. The degree columns are TEXT, which SQLite converts to
                // numbers for the arithmetic. Ties fall back to sub-district and name, and LIMIT 5
                // keeps the nearest five.
                DataTable dt = db.getDataTable(
                        "SELECT SiteName || ' (' || _id || ', ' || SubDistrict || ')' as Exp1 FROM " + Tables.Site.NAME +
                                " ORDER BY (" + location.getLatitude() + "-" + Tables.Site.Columns.LATITUDE_DEG + ") * (" + location.getLatitude() + "-" + Tables.Site.Columns.LATITUDE_DEG + ")" +
                                " + ("     + location.getLongitude() + "-" + Tables.Site.Columns.LONGITUDE_DEG + ") * (" + location.getLongitude() + "-" + Tables.Site.Columns.LONGITUDE_DEG + ")" + //Squared distance so neg sign does not matter
                                ", " + Tables.Site.Columns.SUB_DISTRICT + ", " + Tables.Site.Columns.SITE_NAME +
                                " LIMIT 5");

                // The group is added before it is filled. Once a location is known, mSites holds
                // this one group even if the query returns no rows, so no toast is shown.
                HashMap<String, List<String>> m = new HashMap<String, List<String>>();
                mSites.add(m);
                m.put(SiteSelectionDialog.NEARBY_SITES, new LinkedList<String>());

                if(dt != null && dt.getCount() > 0)
                {
                    // Column 0 is Exp1, the only column selected.
                    for(int i = 0; i < dt.getCount(); i++)
                        m.get(SiteSelectionDialog.NEARBY_SITES).add(dt.Rows.get(i).getString(0));

                }

            }

        }//else

        db.close();

        // Empty only when the zone has no rows or, for zone 0, when no location was found.
        if(mSites.size() == 0)
            Toast.makeText(Context, "No sites could be found", Toast.LENGTH_SHORT).show();

        mSiteListAdapter = new SiteListAdapter(Context, mZone, mSites, onSiteSelectedListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The list gets whatever adapter MyCreate built; if MyCreate has not run, the adapter is
        // null and the list shows nothing.
        View rootView = inflater.inflate(R.layout.fragment_sites, container, false);

        ListView listView = (ListView)rootView.findViewById(R.id.sitesListView);
        if(listView != null)
        {
            listView.setAdapter(mSiteListAdapter);
        }
        return rootView;
    }

}
