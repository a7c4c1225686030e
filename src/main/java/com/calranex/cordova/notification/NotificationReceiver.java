/*
 * Handles the broadcast sent when a notification is tapped and brings the app's own launch
 * activity to the front.
 */
package com.calranex.cordova.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.calranex.lfyj.LAUNCH";
	private static final String TAG = "NotificationReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "action = " + intent.getAction());

		String pn = context.getPackageName();
		Intent mainIntent = context.getPackageManager().getLaunchIntentForPackage(pn);

		// These flags reuse an existing instance of the launch activity instead of stacking a new
		// copy on top.
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(mainIntent);
	}
}
