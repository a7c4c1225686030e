/*
 * Opens BrowserActivity with the first argument placed in the "url" intent extra, for any action
 * name. The activity is started for a result with request code 0, and callbackContext is never
 * called.
 */
package com.calranex.cordova.browser;

import android.content.Intent;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SdBrowser extends CordovaPlugin {
    public static final String TAG = "SdBrowser";


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "action=" + action);
        String url = args.getString(0);

        Intent browserIntent = new Intent(cordova.getActivity(), BrowserActivity.class);
        browserIntent.putExtra("url", url);
        cordova.startActivityForResult(this, browserIntent, 0);

        return true;
    }
}
