/*
 * Holds only a role ID, which stays -1 unless the constructor is given one; the context is not
 * stored.
 */
package nz.belveno.mcslabsms.types;

import android.content.Context;

public class Role {

    private long mRoleID = -1;

    private void Initialise()
    {
    }

    public Role(Context ctx)
    {
        Initialise();
    }
    public Role(Context ctx, long id)
    {
        mRoleID = id;
        Initialise();
    }

    public long getID()
    {
        return mRoleID;
    }

}
