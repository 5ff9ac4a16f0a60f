package com.talrorel.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backoffice.BackOfficeServer;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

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
        // Background tasks (start's database upgrade among them) end before the next step, as their
        // progress dialogs make a user wait.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(app.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        server = BackOfficeServer.start(Integer.parseInt(
                app.getString(R.string.serviceURL).replaceAll(".*:(\\d+)/.*", "$1")));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    /** The text of a TextView in a row or screen. */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Connects or disconnects the device's network (connected by default). */
    protected void setNetwork(boolean on) {
        for (NetworkInfo info : app.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        }
    }

    /** Starts an activity of the app's package by its short name, as the app does. */
    protected <T extends Activity> T start(String name, Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(PKG + "." + name).asSubclass(Activity.class);
        intent.setClassName(PKG, PKG + "." + name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(controller.get(), controller);
        return (T) controller.get();
    }

    /** Destroys the screens that have finished, as Android does, so their receivers stop. */
    private void reap() {
        controllers.values().removeIf(c -> c.get().isFinishing() && c.pause().stop().destroy() != null);
    }

    /** Brings a screen back to the front, as when the screen it started closes (a closed one stays closed). */
    protected void resume(Activity activity) {
        reap();
        if (controllers.containsKey(activity)) {
            controllers.get(activity).pause().stop().restart().start().resume();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the user and password on a new launcher screen and logs in; returns that screen. */
    protected Activity login(String user, String password) throws Exception {
        Activity main = start("MainActivity", new Intent());
        ((EditText) main.findViewById(R.id.userId)).setText(user);
        ((EditText) main.findViewById(R.id.password)).setText(password);
        main.findViewById(R.id.login).performClick();
        runServices();
        return main;
    }

    /** Logs in from the launcher screen and syncs all data; returns the customer pick screen. */
    protected Activity loginAndSync(String user, String password) throws Exception {
        Activity stores = next(login(user, password));
        Activity sync = next(stores);
        shadowOf(sync).clickMenuItem(R.id.allSync);
        runServices();
        sync.finish();
        resume(stores);
        return stores;
    }

    /** Starts the activity the given one started last, with the intent it was given. */
    protected <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        String cls = intent.getComponent().getClassName();
        return start(cls.substring(cls.lastIndexOf('.') + 1), intent);
    }

    /** Hands every started service intent to its service and lets the replies reach the screens. */
    protected int runServices() throws Exception {
        reap();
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
