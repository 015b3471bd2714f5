/*
 * Holds only a zone id, which is -1 when the object is built without one. Site.getZone builds one
 * from a site's stored zone id. The context is not stored.
 */
package nz.belveno.mcslabsms.types;

import android.content.Context;

public class Zone
{
    private long mZoneID = -1;

    public Zone(Context context)
    {
        Initialise();
    }

    public Zone(Context context, long zoneID)
    {
        mZoneID = zoneID;

        Initialise();
    }

    public long getID()
    {
        return mZoneID;
    }

    private void Initialise()
    {
    }
}
