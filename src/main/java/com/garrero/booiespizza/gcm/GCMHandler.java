/*
 * Gets a Google Cloud Messaging registration id and hands it to an ApplyRegId callback.
 * getGCMRegistrationKey first checks Play Services. It then reuses the id stored in private
 * SharedPreferences if that id was saved under the current app versionCode; otherwise it registers
 * on an AsyncTask thread. Each id obtained is written back together with the versionCode, so after
 * an app update the next call registers again.
 */
package com.garrero.booiespizza.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.util.Log;

import com.garrero.booiespizza.controller.GarreRoApplication;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GCMHandler {
	private static final String PROPERTY_APP_VERSION = "GARRERO_APP_VERSION";

	private static final String PROPERTY_REG_ID = "GARRERO_GCM_REG_ID";
	
	protected static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static void getGCMRegistrationKey(final ApplyRegId callback) {
		// If Play Services is unavailable, neither callback method is called.
		if (GPServices.checkGPServices()) {
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(GarreRoApplication.getInstance().getApplicationContext());
			
			String regid = getRegistrationId();
			
			if (regid.isEmpty()) {
				registerInBackground(gcm, callback);
			} else {
				// Rewrites the same id with the current version, then reports it synchronously on
				// the caller's thread.
				storeRegistrantionId(regid, GarreRoApplication.getInstance().getApplicationContext());
				callback.onRegIdObtained(regid);
			}
		}
	}

	static void storeRegistrantionId(String regid, Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regid);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit() writes synchronously, so the id can be read as soon as this returns.
		editor.commit();
	}

	private static void registerInBackground(final GoogleCloudMessaging gcm, final ApplyRegId callback) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String msg = "";

				try {
					String regid = gcm.register(SENDER_ID);
					msg = regid;
					storeRegistrantionId(regid, GarreRoApplication.getInstance().getApplicationContext());
					// This runs on the AsyncTask worker thread after the id is saved, so the
					// callback is not on the main thread.
					callback.onRegIdObtained(regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();

					callback.cancelRegistration();
				}
				
				return msg;
			}

		}.execute();
	}

	// A stored id is only reused if it was registered under the current app version.
	private static String getRegistrationId() {
		final SharedPreferences prefs = getGCMPreferences(GarreRoApplication.getInstance().getApplicationContext());
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");

		if (registrationId.isEmpty()) {
			return "";
		}

		// A missing version reads as Integer.MIN_VALUE, so an id saved without a version is
		// treated as outdated.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(GarreRoApplication.getInstance().getApplicationContext());

		if (registeredVersion != currentVersion) {
			Log.i("GCM setup", "App version changed.");
			return "";
		}

		return registrationId;
	}

	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			// Wraps the checked exception as unchecked so that callers need no handler.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private static SharedPreferences getGCMPreferences(Context context) {
		// The preferences file is named after this class and is used by both reads and writes.
		return context.getSharedPreferences(GCMHandler.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}
	
	/**
	 * Receives either the id or a cancellation when background registration throws IOException.
	 */
	public interface ApplyRegId {
		public void onRegIdObtained(String regId);
		public void cancelRegistration();
	}

}
