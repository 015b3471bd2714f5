/*
 * Holds no state; its constructor ignores the Context it is given.
 */
package nz.belveno.mcslabsms.fast.types;

import android.content.Context;

public class FastRecord {

    public FastRecord(Context context) {

    }
}
