/*
 * Launches ShakeNianHuoJieActivity for a result and ignores the arguments. On RESULT_OK it reports
 * the activity's boolean extra "bang" back to the saved callback as the object {"toJie": value}.
 */
package com.calranex.cordova.shake.nhj;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdShakeNianHuoJie extends CordovaPlugin {
	public static final String TAG = "SdShakeNianHuoJie";

	/**
	 * Replaced on each execute call, so only the latest caller gets the result.
	 */
	CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		Log.d(TAG, "action=" + action);
		this.callbackContext = callbackContext;
		Intent intent = new Intent(cordova.getActivity(), ShakeNianHuoJieActivity.class);
		cordova.startActivityForResult(this, intent, 0);
		return true;
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(resultCode == Activity.RESULT_OK){
			try{
				JSONObject jsonObject = new JSONObject();
				// getBooleanExtra gives false when the "bang" extra is absent.
				jsonObject.put("toJie", intent.getBooleanExtra("bang", false));
				callbackContext.success(jsonObject);
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
