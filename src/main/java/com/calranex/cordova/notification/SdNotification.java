/*
 * Cordova plugin with two actions. "push" posts a system notification whose text is the first
 * argument. "start" launches SdService with the first argument as its "url" extra. Tapping a
 * notification fires a broadcast for NotificationReceiver instead of opening an activity directly.
 */
package com.calranex.cordova.notification;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class SdNotification extends CordovaPlugin {
	public final static String ACTION_PUSH = "push";
	public final static String ACTION_START = "start";
	public final static String TAG = "Notification";

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

		Log.d(TAG, "action=" + action);
		// Any action other than "push" or "start" returns false, which tells Cordova the action is
		// unknown, and the callback is not answered.
		if (ACTION_PUSH.equals(action)) {
			String content = args.getString(0);
			Activity activity = cordova.getActivity();
			// The id is the current time cast to int, which keeps only the low 32 bits, so
			// separate pushes usually get different ids and do not replace each other.
			sendNotification(activity, (int) System.currentTimeMillis(), content);
		} else if (ACTION_START.equals(action)) {
			Intent intent = new Intent(cordova.getActivity(), SdService.class);
			intent.putExtra("url", args.getString(0));
			cordova.getActivity().startService(intent);
		} else {
			return false;
		}
		callbackContext.success();
		return true;
	}

	/**
	 * Builds and posts a notification titled with the app label and using the app icon. Posting
	 * again with an id that is already shown replaces that notification.
	 */
	public static void sendNotification(Context context, int id, String message) {
		// Intent
		Intent mainIntent = new Intent(NotificationReceiver.ACTION);

		// Request code 0 and an intent with no extras mean every notification shares the same
		// PendingIntent; FLAG_UPDATE_CURRENT reuses it.
		PendingIntent receiverPendingIntent = PendingIntent.getBroadcast(context, 0, mainIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// 建立Notification建立器
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		// 設定通知圖示
		builder.setSmallIcon(context.getApplicationInfo().icon);
		builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
				context.getApplicationInfo().icon));
		// Auto-cancel removes the notification once it is tapped.
		builder.setAutoCancel(true);
		builder.setContentIntent(receiverPendingIntent);
		// 設定通知標題
		builder.setContentTitle(context.getString(context.getApplicationInfo().labelRes));
		// 設定通知內容
		builder.setContentText(message);

		// 建立通知
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(id, builder.build());
	}

}
