/*
 * Wraps one tblSite row by its numeric id and reads each field through the inherited get lookup,
 * which is given the table, a column expression, the "_id=?" filter and the id as its argument. No
 * column values are kept in fields, so each getter looks the row up again.
 */
package nz.belveno.mcslabsms.types;

import android.content.Context;

import nz.norberel.DatabaseHelper.DbHelper;

public class Site extends QuickObject
{
    private long mSiteID = -1;

    public Site(Context context, DbHelper dbHelper)
    {
        super(context, dbHelper);
    }

    public Site(Context context, DbHelper dbHelper, long siteID)
    {
        this(context, dbHelper);
        mSiteID = siteID;
    }

    public long getID()
    {
        return mSiteID;
    }

    public Zone getZone()
    {
        return new Zone(getContext(), getZoneID());
    }

    /**
     * Returns -1 when the lookup gives null. A value that isn't a whole number makes Long.valueOf
     * throw rather than fall back to -1.
     */
    public long getZoneID()
    {
        String sZoneID = get("tblSite",
                "Zone",
                "_id=?",
                String.valueOf(mSiteID));

        if (sZoneID != null)
        {
            return Long.valueOf(sZoneID);
        }
        return -1;
    }

    public String getName()
    {
        // SQLite's || operator joins the columns into one label in the form "SiteName (id,
        // SubDistrict)". For example, SiteName Ridge, _id 12 and SubDistrict North give "Ridge
        // (12, North)".
        return get("tblSite",
                "SiteName || ' (' || " +
                        "_id|| ', ' || " +
                        "SubDistrict || ')' as Exp1",
                "_id=?",
                String.valueOf(mSiteID));
    }

    public String getSiteName()
    {
        return get("tblSite",
                "SiteName",
                "_id=?",
                String.valueOf(mSiteID));
    }
}
