package com.talrorel.mobile;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * An Activity whose start and stop are reported to Google Analytics as a screen view.
 */
public class TrackedActivity extends Activity {

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
