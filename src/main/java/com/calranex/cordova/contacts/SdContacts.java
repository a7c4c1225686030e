/*
 * Returns every phone row from the contacts provider to JavaScript as a JSON array of {"name",
 * "phone"} objects, for any action name. Rows with an empty number are skipped. Each phone row is
 * one number, so a contact with several numbers appears once per number. Reading the provider
 * requires the READ_CONTACTS permission.
 */
package com.calranex.cordova.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdContacts extends CordovaPlugin {
    public static final String TAG = "SdContacts";

    // projection for querying contact names
    private static final String[] PHONES_PROJECTION = new String[]{
            Phone.DISPLAY_NAME,
            Phone.NUMBER,
    };

    // index of the contact name and number in query result
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    /**
     * Both indexes follow the order of PHONES_PROJECTION, so reordering the projection means
     * changing them too.
     */
    private static final int PHONES_NUMBER_INDEX = 1;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "action=" + action);
        JSONArray contacts = getContacts();
        callbackContext.success(contacts);
        return true;
    }

    private JSONArray getContacts() {
        ContentResolver resolver = cordova.getActivity().getContentResolver();

        // The null selection, arguments and sort order request all rows in the provider's default
        // order.
        Cursor phoneCursor = resolver.query(
                Phone.CONTENT_URI
                , PHONES_PROJECTION
                , null
                , null
                , null);

        JSONArray jsonArray = new JSONArray();
        // A null cursor yields an empty array rather than an error.
        if (phoneCursor != null) {
            // A separate counter keeps the array dense when rows are skipped. For example, if row
            // 0 has no number, row 1 is stored at index 0.
            int i = 0;
            while (phoneCursor.moveToNext()) {
                //得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                //当手机号码为空的或者为空字段 跳过当前循环

                if (TextUtils.isEmpty(phoneNumber))
                    continue;

                //得到联系人名称
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

                //放入联系人数组
                try {
                    JSONObject sub = new JSONObject();
                    sub.put("name", contactName);
                    sub.put("phone", phoneNumber);
                    jsonArray.put(i++, sub);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // The cursor is closed only after all rows are read.
            phoneCursor.close();
        }
        return jsonArray;
    }
}
