package com.talrorel.mobile;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * This {@code WakefulBroadcastReceiver} hands the received GCM message to
 * GcmIntentService while keeping the device awake during the transition.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    private static final String LOG_TAG = GcmBroadcastReceiver.class.getSimpleName();
	
	/**
	 * Any intent delivered here is redirected to GcmIntentService, whatever component it named.
	 */
	@Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that GcmIntentService will handle the intent.
        intent.setComponent(new ComponentName(context.getPackageName(),
                context.getPackageName() + ".GcmIntentService"));
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, intent);
        // Reports success to the sender of an ordered broadcast once the service has been started.
        setResultCode(Activity.RESULT_OK);
    }
}
