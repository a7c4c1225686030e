/*
 * Runs each start's request on its own thread and, when that thread ends, stops only that start's
 * id, whether the fetch succeeded or failed. An answer is posted only when the status is 200 and
 * the body is non-empty.
 */
package com.calranex.cordova.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Fetches the "url" extra off the main thread and posts a non-empty answer as a notification, then
 * stops.
 */
public class SdService extends Service {
	public static final String TAG = "SdService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent.getStringExtra("url");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
					String message = EntityUtils.toString(response.getEntity(), "utf-8");
					if (response.getStatusLine().getStatusCode() == 200 && message.length() > 0) {
						// The current time cast to int serves as the notification id, so answers
						// arriving in different milliseconds do not replace each other.
						SdNotification.sendNotification(SdService.this, (int) System.currentTimeMillis(), message);
					}
				} catch (Exception e) {
					Log.e(TAG, "fetch failed: " + url, e);
				}
				stopSelf(startId);
			}
		}).start();
		// Not sticky: a killed service is not restarted with a null intent.
		return START_NOT_STICKY;
	}
}
