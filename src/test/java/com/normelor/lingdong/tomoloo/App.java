package com.normelor.lingdong.tomoloo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.normelor.lingdong.tomoloo.bluetooth.LFBluetootService;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: starts activities as Android does, and runs the main looper. */
public final class App {
    private App() {
    }

    /** Starts the activity the manifest names as the launcher. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        try {
            Class<T> type = (Class<T>) Class.forName(found.get(0).activityInfo.name);
            return start(main, type);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity an intent the app sent names, through create, start and resume. */
    public static <T extends Activity> T start(Intent intent, Class<T> type) {
        return control(intent, type).get();
    }

    /** As start, giving the controller that carries the activity on through the rest of its life. */
    public static <T extends Activity> ActivityController<T> control(Intent intent, Class<T> type) {
        serveBluetooth();
        ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the server answers on Volley's threads), 10 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 200);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** Waits for the next activity the given one starts (permission requests passed over), and returns its intent. */
    public static Intent nextStarted(Activity from) {
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent intent = shadowOf(from).getNextStartedActivity();
            while (intent != null && intent.getComponent() == null) {
                intent = shadowOf(from).getNextStartedActivity();
            }
            next[0] = intent;
            return intent != null;
        });
        return next[0];
    }

    private static Application served;

    /**
     * Lets MainActivity's bindService reach the app's Bluetooth service, as Android would, once per test;
     * the service a previous test initialized (a static) is stopped and forgotten first.
     */
    private static void serveBluetooth() {
        Application app = RuntimeEnvironment.getApplication();
        if (served == app) {
            return;
        }
        served = app;
        try {
            LFBluetootService old = LFBluetootService.getInstent();
            if (old != null) {
                for (String thread : new String[]{"scanner", "checkDevice"}) {
                    Field f = LFBluetootService.class.getDeclaredField(thread);
                    f.setAccessible(true);
                    ((Thread) f.get(old)).interrupt();
                }
                Field f = LFBluetootService.class.getDeclaredField("mbleService");
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        bindNewService(app);
    }

    /** Android's part when the app is left and opened again: the unbound service is destroyed, the next bind creates another. */
    public static void newBluetoothService() {
        LFBluetootService old = LFBluetootService.getInstent();
        old.onUnbind(null);
        old.onDestroy();
        bindNewService(RuntimeEnvironment.getApplication());
    }

    private static void bindNewService(Application app) {
        LFBluetootService service = Robolectric.setupService(LFBluetootService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, LFBluetootService.class),
                new ComponentName(app, LFBluetootService.class), service.onBind(null));
    }
}
