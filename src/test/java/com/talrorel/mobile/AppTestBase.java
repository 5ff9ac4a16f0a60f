package com.talrorel.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import backoffice.BackOfficeServer;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Runs the app as Android would under Robolectric: the back-office replacement server listens on the
 * port that R.string.serviceURL names, and each service intent the app starts is handed to its service.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String PKG = "com.talrorel.orderEntry.colonialGrocers";
    protected Application app;
    protected BackOfficeServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = BackOfficeServer.start(Integer.parseInt(
                app.getString(R.string.serviceURL).replaceAll(".*:(\\d+)/.*", "$1")));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts an activity of the app's package by its short name, as the app does. */
    protected <T extends Activity> T start(String name, Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(PKG + "." + name).asSubclass(Activity.class);
        intent.setClassName(PKG, PKG + "." + name);
        return (T) Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the activity the given one started last, with the intent it was given. */
    protected <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        String cls = intent.getComponent().getClassName();
        return start(cls.substring(cls.lastIndexOf('.') + 1), intent);
    }

    /** Hands every started service intent to its service and lets the replies reach the screens. */
    protected int runServices() throws Exception {
        ShadowApplication shadow = shadowOf(app);
        int count = 0;
        Intent intent;
        while ((intent = shadow.getNextStartedService()) != null) {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            Object service = Robolectric.buildService(cls.asSubclass(android.app.Service.class), intent).create().get();
            Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service, intent);
            shadowOf(Looper.getMainLooper()).idle();
            count++;
        }
        return count;
    }
}
