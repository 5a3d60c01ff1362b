/*
 * Checks the app's own content providers through the test resolver after a fresh phone setup. One
 * test takes each of six tables through insert, update, query by the changed value and delete.
 * That helper also requires the table to start with no rows matching the value it uses and to end
 * up empty. The other test checks that an inserted row's URI uses its provider's authority, and
 * that an FM station id taken from such a URI reads back that one row.
 */
package com.velsatec.xcloud.engine;

import static com.velsatec.xcloud.engine.EngineTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.velsatec.provider.FmStation;
import com.velsatec.provider.SmsDatabaseHelper;
import com.velsatec.provider.WlanProvider;
import com.velsatec.provider.XContactsContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 5: the app's providers answer query, insert, update and delete on their tables. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppProvidersJobTest {
    @Before
    public void setUp() {
        setUpPhone();
    }

    /** Inserts a row, changes it, reads it back by the changed value, deletes it. */
    private void crud(Uri table, String column, String value, String changed) {
        ContentValues v = new ContentValues();
        v.put(column, value);
        Uri row = resolver().insert(table, v);
        assertNotNull(row);
        v.put(column, changed);
        // The update selects rows by the old value and must touch exactly one, so the table must
        // not already hold that value.
        assertEquals(1, resolver().update(table, v, column + "=?", new String[] {value}));
        Cursor c = resolver().query(table, null, column + "=?", new String[] {changed}, null);
        assertEquals(1, c.getCount());
        c.close();
        assertEquals(1, resolver().delete(table, column + "=?", new String[] {changed}));
        // Checking zero rows with no filter also proves the table held nothing else, so every
        // table passed in must start empty.
        assertEquals(0, count(table, null));
    }

    @Test
    public void eachTableAnswersQueryInsertUpdateDelete() {
        // For example, the SMS table gets body "hi", which is changed to "hello", found once by
        // "hello" and then deleted.
        crud(SmsDatabaseHelper.XCLOUD_SMS_URI, "body", "hi", "hello");
        crud(SmsDatabaseHelper.XCLOUD_SMS_RECYCLE_URI, "address", "555", "556");
        crud(XContactsContentProvider.XCLOUD_RAWCONTACTS_URI, "display_name", "Alice", "Alicia");
        crud(XContactsContentProvider.XCLOUD_RECYCLE_RAW_URI, "display_name", "Bob", "Robert");
        crud(WlanProvider.XCLOUD_WLAN_CONTENT_URI, "ssid", "home", "office");
        // Frequency is given as a string here but as an int in the next test.
        crud(FmStation.Station.CONTENT_URI, "frequency", "1017", "995");
    }

    @Test
    public void insertedRowsAreAddressedUnderTheirOwnAuthority() {
        ContentValues v = new ContentValues();
        v.put("ssid", "home");
        Uri wlan = resolver().insert(WlanProvider.XCLOUD_WLAN_CONTENT_URI, v);
        assertEquals(WlanProvider.XCLOUD_WLAN_CONTENT_URI.getAuthority(), wlan.getAuthority());

        v = new ContentValues();
        v.put("frequency", 1017);
        // The same ContentValues is reused, so the second insert carries 995 in place of 1017.
        resolver().insert(FmStation.Station.CONTENT_URI, v);
        v.put("frequency", 995);
        long id = ContentUris.parseId(resolver().insert(FmStation.Station.CONTENT_URI, v));
        // Two station rows exist now; reading back 995 shows that the id from the second insert
        // names that row and not the first.
        Cursor c = resolver().query(ContentUris.withAppendedId(FmStation.Station.CONTENT_URI, id), null, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(995, c.getInt(c.getColumnIndex("frequency")));
        c.close();
    }
}
