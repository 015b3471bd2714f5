/*
 * Tests the app's content provider through the ContentResolver, addressing tables and rows with
 * uris built by Contract.getUri. They cover a full insert, update, query and delete cycle on
 * tblSite, the MIME types returned for item and directory uris, and the empty answers for a table
 * the provider does not know. A FastObject subclass shows the same provider used for saving,
 * loading and deleting an object.
 */
package nz.belveno.mcslabsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nz.belveno.mcslabsms.database.BelvenoDatabaseSchema;
import nz.belveno.mcslabsms.fast.types.FastObject;
import nz.belveno.mcslabsms.provider.Contract;
import nz.norberel.DatabaseHelper.DbHelper;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final ContentResolver mResolver = mContext.getContentResolver();

    /** A row of tblSite as the provider's FastObject callers declare one. */
    public static class FastSite extends FastObject {
        /**
         * A null id is used for a new object: saving it adds a row, as the last test shows.
         */
        public FastSite(Context context, String id) {
            super(context, id);
        }

        @Override
        public String getTable() {
            return Contract.SITE;
        }

        /**
         * The columns this object persists.
         */
        @Override
        public String[] getColumns() {
            return new String[] {"SiteName", "Zone"};
        }
    }

    @Test
    public void rowsAreInsertedQueriedUpdatedAndDeletedByUri() {
        ContentValues values = new ContentValues();
        values.put("SiteName", "Wharf");
        values.put("Zone", 3);
        // Inserting through the table uri returns a row uri whose last segment is the new _id,
        // equal to the uri Contract.getUri builds from the table and that id.
        Uri row = mResolver.insert(Contract.getUri(Contract.SITE), values);
        long id = ContentUris.parseId(row);
        assertEquals(Contract.getUri(Contract.SITE, String.valueOf(id)), row);
        assertEquals("vnd.android.cursor.item/vnd.nz.belveno.mcs.provider.data.tblSite", mResolver.getType(row));

        values.put("SiteName", "Quay");
        // An update through a row uri also applies the selection, so Zone=3 matches one row and
        // Zone=4 matches none, although both target the same _id.
        assertEquals(1, mResolver.update(row, values, "Zone=?", new String[] {"3"}));
        assertEquals(0, mResolver.update(row, values, "Zone=?", new String[] {"4"}));
        try (Cursor cursor = mResolver.query(row, new String[] {"SiteName"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Quay", cursor.getString(0));
            assertEquals(1, cursor.getCount());
        }

        // After deleting the only row inserted in this test, a query on the whole table must
        // return an empty cursor.
        assertEquals(1, mResolver.delete(row, null, null));
        try (Cursor cursor = mResolver.query(Contract.getUri(Contract.SITE), null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void unknownTablesGiveNothing() {
        Uri unknown = Contract.getUri("tblNope", "1");
        // An unknown table still yields a cursor with no rows rather than null, while insert gives
        // null, delete gives 0 and getType gives null.
        try (Cursor cursor = mResolver.query(unknown, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
        assertNull(mResolver.insert(unknown, new ContentValues()));
        assertEquals(0, mResolver.delete(unknown, null, null));
        assertNull(mResolver.getType(unknown));
        // A non-numeric last segment such as "x" is reported with the directory type rather than
        // the item type.
        assertEquals("vnd.android.cursor.dir/vnd.nz.belveno.mcs.provider.data.tblRecord",
                mResolver.getType(Contract.getUri(Contract.RECORD, "x")));
    }

    @Test
    public void fastObjectSavesLoadsAndDeletesThroughTheProvider() {
        FastSite site = new FastSite(mContext, null);
        assertTrue(site.save());
        DbHelper db = DbHelper.getInstance(new BelvenoDatabaseSchema(mContext), false);
        // The newest _id is taken as the row just saved, since nothing else inserts into tblSite
        // in this test.
        String id = db.getScalar("SELECT MAX(_id) FROM tblSite");
        FastSite loaded = new FastSite(mContext, id);
        assertTrue(loaded.delete());
        // getScalar gives null when no row matches, which shows the delete reached the table.
        assertNull(db.getScalar("SELECT _id FROM tblSite WHERE _id=?", id));
    }
}
