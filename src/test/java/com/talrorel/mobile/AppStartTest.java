/*
 * Checks the app's first screen without naming its class. The package manager's launch intent for
 * the app's own package gives the launcher class. Robolectric builds that activity through its
 * full start-up, and the user, password and login views must then all be visible.
 */
package com.talrorel.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the manifest's launcher activity opens and shows the login form. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherActivityShowsLoginForm() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // A null intent here means the manifest declares no launcher, which the next assertion
        // reports.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so its layout exists before
        // findViewById.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        EditText user = activity.findViewById(R.id.userId);
        EditText password = activity.findViewById(R.id.password);
        Button login = activity.findViewById(R.id.login);
        assertEquals(View.VISIBLE, user.getVisibility());
        assertEquals(View.VISIBLE, password.getVisibility());
        assertEquals(View.VISIBLE, login.getVisibility());
        System.out.println("Started " + launcher.getName() + ": login form with \"" + login.getText() + "\"");
    }
}
