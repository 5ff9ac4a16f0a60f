/*
 * Puts the app name and its version from S2kUtility into the versionText view, and closes the
 * screen when its button is clicked.
 */
package com.talrorel.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrorel.mobile.util.S2kUtility;

/**
 * Shows the app name and version; the back button closes it.
 */
public class AboutMe extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutme);
        ((TextView) findViewById(R.id.versionText)).setText(getString(R.string.app_name)
                + "\nVersion " + S2kUtility.getAppVersionName(this));
    }

    /**
     * Ignores which view was pressed; finishing returns to the screen that started this one.
     */
    public void checkButtonClick(View v) {
        finish();
    }
}
