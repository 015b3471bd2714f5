package nz.belveno.mcslabsms.provider;

import android.database.MatrixCursor;

/**
 * A cursor with no columns and no rows, for queries on an unknown table.
 */
public class EmptyCursor extends MatrixCursor {
    public EmptyCursor() {
        super(new String[0]);
    }
}
