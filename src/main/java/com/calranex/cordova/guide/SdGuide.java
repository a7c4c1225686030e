package com.calranex.cordova.guide;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class SdGuide extends CordovaPlugin {

    public static final String ACTION_LAUNCH = "launch";
    public static final String TAG = "SdGuide";

    /** 构造函数 */
    public SdGuide() {
    }

    /**
     * Sets the context of the Command. This can then be used to do things like
     * get file paths associated with the Activity.
     * @param cordova The context of the main Activity.
     * @param webView The CordovaWebView Cordova is running in.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "action=" + action);
        try {
            PackageManager pm = cordova.getActivity().getPackageManager();
            PackageInfo packInfo = pm.getPackageInfo(cordova.getActivity().getPackageName(), 0);
            String version = packInfo.versionName;
            SharedPreferences sharedPref = cordova.getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
            boolean b = sharedPref.getBoolean(version, false);
            // 当前版本尚未展示过引导页时启动引导页
            if (!b) {
                Intent guideIntent = new Intent(cordova.getActivity(), GuideActivity.class);
                cordova.startActivityForResult(this, guideIntent, 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }
}
