/*
 * Bridges a Cordova call to the native shake screen: execute starts ShakeActivity for a result,
 * passing the first argument as extra "i". When that activity finishes with RESULT_OK,
 * onActivityResult answers the saved callback with 1.
 */
package com.calranex.cordova.shake;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SdShake extends CordovaPlugin {
	public static final String TAG = "SdShake";
	
	/**
	 * Replaced on each execute call, so only the most recent caller receives the result.
	 */
	CallbackContext callbackContext;
	
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		Log.d(TAG, "action=" + action);
		this.callbackContext = callbackContext;
		Intent intent = new Intent(cordova.getActivity(), ShakeActivity.class);
		// The action name is only logged; getInt throws JSONException when args is empty or its
		// first entry is not a number.
		intent.putExtra("i", args.getInt(0));
		cordova.startActivityForResult(this, intent, 0);
		return true;
	}

	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(resultCode == Activity.RESULT_OK){
			callbackContext.success(1);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
}
