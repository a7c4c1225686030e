/*
 * Registers PhoneContacts under ContactsContract.AUTHORITY, then asks SdContacts for its list.
 * Only rows with a number come back, in provider order, as JSON objects with name and phone.
 */
package com.calranex.cordova.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.calranex.smc.cmmy.yunju.App;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdContactsTest {
    /** Plays the phone's contacts: two with a number, one without. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor uses whatever projection the plug-in asks for, but each row has exactly
            // two values, a name then a number. MatrixCursor.addRow throws if the projection has
            // any other column count.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"张三", "13800000001"});
            // The null number means the plug-in must drop this row, which is why the answer holds
            // 2 of the 3 rows.
            cursor.addRow(new Object[]{"No Number", null});
            cursor.addRow(new Object[]{"Bob", "555-0100"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void answersContactsWithANumber() throws Exception {
        // Registered before the list call so the plug-in's query reaches PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        App app = App.start();
        App.Answer answer = app.answer(app.exec("SdContacts", "list", "[]"));
        assertTrue(answer.ok);
        JSONArray contacts = new JSONArray(answer.payload);
        // Three rows minus the one without a number leaves two, and Bob follows 张三, so provider
        // order is kept.
        assertEquals(2, contacts.length());
        assertEquals("张三", contacts.getJSONObject(0).getString("name"));
        assertEquals("13800000001", contacts.getJSONObject(0).getString("phone"));
        assertEquals("Bob", contacts.getJSONObject(1).getString("name"));
    }
}
