/*
 * Cordova plugin that opens GroupListViewActivity with the JSON array passed as the first
 * argument. When an entry is picked, it sends the entry's id, key and value back to the JavaScript
 * side as one object.
 */
package com.calranex.cordova.ui;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdUI extends CordovaPlugin {
    public static final String TAG = "SdUI";

    //记录回调函数
    private CallbackContext callback;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "action=" + action);

        JSONArray data = args.getJSONArray(0);
        Intent intent = new Intent(cordova.getActivity(), GroupListViewActivity.class);
        intent.putExtra("data", data.toString());
        // Passing this plugin makes Cordova route the activity's result to onActivityResult below.
        this.cordova.startActivityForResult(this, intent, 0);
        callback = callbackContext;
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // On cancel, for example the back button, the callback is never invoked.
        if (resultCode == Activity.RESULT_OK) {
            try {
                //拿到json数据并返回
                JSONObject jsonObj = new JSONObject();
                // These are the extras set by the activity's child click handler.
                jsonObj.put("id", intent.getStringExtra("id"));
                jsonObj.put("key", intent.getStringExtra("key"));
                jsonObj.put("value", intent.getStringExtra("value"));
                callback.success(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

}
