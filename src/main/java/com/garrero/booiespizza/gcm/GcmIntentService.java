/*
 * Handles incoming GCM intents on an IntentService worker thread and turns message payloads into a
 * system notification. onHandleIntent acts only on regular messages with non-empty extras. It
 * calls receive once for each MessageKeys entry present in the extras and then completes the
 * wakeful intent. receive takes the text_message field out of a JSON payload and posts it under
 * the app's label.
 */
package com.garrero.booiespizza.gcm;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.garrero.booiespizza.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;

public class GcmIntentService extends IntentService {
	
	public static final int NOTIFICATION_ID = 1;

	public static final String TEXT_MESSAGE = "text_message";

	/**
	 * These are the extras keys checked in each message; adding an entry makes onHandleIntent
	 * route that key to receive.
	 */
	protected static enum MessageKeys {
		MESSAGE("message");
		
		private String key;

		public String getKey() {
			return key;
		}
		
		MessageKeys(String key) {
			this.key = key;
		}
	}
	
	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// Send-error and deleted notices are ignored and nothing is shown for them.
		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				// Failed
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				// Dropped
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				Log.i("gcm", "Received: " + extras.toString());

				for (MessageKeys mKey : MessageKeys.values()) {
					if (extras.containsKey(mKey.getKey())) {
						this.receive(extras.getString(mKey.getKey()), mKey);
					}
				}
			}
		}
		
		// Reached on every branch, including when the extras are empty.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
	
	@SuppressLint("NewApi")
	private void receive(String message, MessageKeys mKey) {
		
		if (mKey == MessageKeys.MESSAGE) {
			try {
				// For example, {"text_message":"Hi"} shows Hi, while valid JSON without that field
				// is shown as its raw text.
				JSONObject json = new JSONObject(message);
				
				if (json.has(TEXT_MESSAGE)) {
					message = json.getString(TEXT_MESSAGE);
				}
			} catch (Exception e) {
				// An unparseable payload is logged, and no notification is posted.
				Log.e("GCM Error", e.getMessage());
				return;
			}
		}
		
		NotificationManager nfm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		
		Notification notification;
		
		// Builder.build() exists from API 16 on; older releases use getNotification().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification = new Notification.Builder(getApplicationContext())
			.setContentTitle(getApplicationContext().getApplicationInfo().loadLabel(getPackageManager()))
			.setContentText(message)
			.setSmallIcon(R.drawable.ic_launcher)
			.build();
		} else {
			notification = new Notification.Builder(getApplicationContext())
			.setContentTitle(getApplicationContext().getApplicationInfo().loadLabel(getPackageManager()))
			.setContentText(message)
			.setSmallIcon(R.drawable.ic_launcher)
			.getNotification();
		}

		// Because the id is fixed, each new message replaces the previous notification.
		nfm.notify(NOTIFICATION_ID, notification);
	}
}
