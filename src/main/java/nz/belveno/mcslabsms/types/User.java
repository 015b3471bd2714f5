/*
 * Holds only a user id, which defaults to -1. The context is accepted but not stored.
 */
package nz.belveno.mcslabsms.types;

import android.content.Context;

public class User
{
    private long mUserID = -1;

    public User(Context context)
    {
    }

    public User(Context context, long userID)
    {
        this(context);
        mUserID = userID;
    }

    public long getID()
    {
        return mUserID;
    }
}
