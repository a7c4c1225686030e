/*
 * Uses the action name only for logging. Every call copies the URL array into a String array and
 * starts DisplayActivity through Cordova, so this plugin is the one that receives the result.
 */
package com.calranex.cordova.image;

import android.content.Intent;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Opens DisplayActivity on the image URLs of args[1], starting at the index args[0].
 */
public class SdImage extends CordovaPlugin {
    public static final String TAG = "SdImage";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "action=" + action);
        JSONArray urls = args.getJSONArray(1);
        String[] imgsUrl = new String[urls.length()];
        for (int i = 0; i < imgsUrl.length; i++) {
            imgsUrl[i] = urls.getString(i);
        }

        Intent intent = new Intent(cordova.getActivity(), DisplayActivity.class);
        intent.putExtra("index", args.getInt(0));
        intent.putExtra("imgsUrl", imgsUrl);
        // Request code 0; the callback is not answered here, and execute returns true whatever the
        // action.
        cordova.startActivityForResult(this, intent, 0);
        return true;
    }
}
