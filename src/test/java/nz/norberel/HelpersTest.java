/*
 * Tests of low-level helpers: SQL IN-clause and string builders, key-value storage, the
 * column-addressed data table and network-type detection. Each test builds its inputs inline and
 * checks exact outputs.
 */
package nz.norberel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

import nz.norberel.DatabaseHelper.DataHelpers;
import nz.norberel.helpers.Http;
import nz.norberel.helpers.HttpHelpers;
import nz.norberel.helpers.SQLiteHelpers;
import nz.norberel.helpers.Storage;
import nz.norberel.helpers.StringHelpers;
import nz.renleto.datatable.DataTable;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void inClausesAndStringsFollowTheirRules() {
        // Each value is cut down to its digits and minus sign, so "a-3" gives -3. Values with no
        // digits, such as "x", and null are dropped.
        assertEquals("12,-3", DataHelpers.createInClauseIntSafe("12", "a-3", "x", null));
        // Values are quoted after removing any single quote, so O'Brien gives 'OBrien'. A number
        // is quoted too, and blank or null values are skipped.
        assertEquals("'OBrien','7'", DataHelpers.createInClause(Arrays.asList("O'Brien", 7, " ", null)));
        // Only the digits survive, so "1;2 OR 3" gives 123.
        assertEquals("123", SQLiteHelpers.getSQLiteIntSafe("1;2 OR 3"));
        // The padded text with a limit of 8 comes back as four letters followed by an ellipsis.
        assertEquals("abcd...", StringHelpers.getLimitedString(" abcdefghij ", 8));
        // Blank elements are left out of the join.
        assertEquals("a,b", StringHelpers.join(new Object[] {"a", " ", "b"}, ","));
    }

    @Test
    public void storageKeepsValuesUntilRemoved() {
        Storage.init(RuntimeEnvironment.getApplication());
        Storage.set("ServerAddress", "http://127.0.0.1:1");
        // An array with a repeated value is read back with the repeat removed.
        Storage.set("Zones", new String[] {"3", "3"});
        assertEquals("http://127.0.0.1:1", Storage.getString("ServerAddress"));
        assertArrayEquals(new String[] {"3"}, Storage.getStringArray("Zones"));
        // Storing null removes the key.
        Storage.set("ServerAddress", (String) null);
        assertNull(Storage.getString("ServerAddress"));
        // A missing integer key reads as -1.
        assertEquals(-1, Storage.getInt("missing"));
    }

    @Test
    public void dataTableReadsColumnsInQueryOrder() {
        DataTable table = new DataTable();
        table.Columns.addAll("_id", "TypeID", "Name");
        table.Rows.add(table.newRow());
        table.Rows.get(0).set("_id", "5");
        table.Rows.get(0).set("TypeID", "3");
        // Column names match case-insensitively, so setting "name" fills the Name column.
        table.Rows.get(0).set("name", "Kawau");
        assertEquals("Kawau", table.Rows.get(0).getString("Name"));
        // Index lookups read the first row by column position, in the order the columns were
        // added.
        assertEquals(5, table.getLong(0));
        // A value that is not a number reads as -1 through the integer getter.
        assertEquals(-1, table.getInt(2));
        assertEquals("3", table.getString(1));
    }

    @Test
    public void networkTypeWithoutAMobileRadioIsUnknown() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is present but disconnected and there is no mobile network info, so neither
        // connection can be named.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertEquals(Http.NetworkType.Unknown, Http.NetworkType.getCurrentNetworkType(activity));
        // Both HTTP helper classes give the same answer for this state.
        assertEquals(HttpHelpers.NetworkType.Unknown, HttpHelpers.NetworkType.getCurrentNetworkType(activity));
    }
}
