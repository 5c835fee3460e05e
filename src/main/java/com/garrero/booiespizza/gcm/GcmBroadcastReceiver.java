package com.garrero.booiespizza.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM messages and hands each to {@link GcmIntentService}, keeping the device awake until it is done.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// An explicit component sends the intent only to this package's own service, whatever
		// receivers exist for the action.
		ComponentName service = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
		// The wake lock stays held until the service calls completeWakefulIntent with this same
		// intent.
		startWakefulService(context, intent.setComponent(service));
	}
}
