package com.nortabex.flashlight;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for the tests: adds the phone's torch camera, and carries out the service
 * and activity starts that Robolectric only records.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public final CameraManager cameraManager = app.getSystemService(CameraManager.class);
    private final Map<String, Service> services = new HashMap<>();
    /** Every intent that a service was started with, in order. */
    public final List<Intent> serviceIntents = new ArrayList<>();

    public Host() {
        // Animation frames come only as the clock is moved on, so endless animations do not spin.
        ShadowChoreographer.setPaused(true);
        // Camera "0" is the only camera. Its torch is the one torchOn() reads.
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        try {
            // The torch starts off, so every test begins in a known state. The checked exception
            // is rethrown unchecked.
            cameraManager.setTorchMode("0", false);
        } catch (CameraAccessException e) {
            throw new IllegalStateException(e);
        }
        // Services started while the app was created run before any test code.
        runServices();
    }

    /** Lets time pass on the main thread in 10 ms steps, so that what a task posts runs in time too. */
    public static void idle(long millis) {
        // The last step is shorter when millis is not a multiple of 10: idle(25) runs 10, 10, then
        // 5 ms.
        for (long step = 0; step < millis; step += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, millis - step)));
        }
    }

    public SharedPreferences prefs() {
        // This is the same preferences file the app reads, so values written here reach the
        // screens.
        return app.getSharedPreferences("call_sos_setting", Context.MODE_PRIVATE);
    }

    public boolean torchOn() {
        return shadowOf(cameraManager).getTorchMode("0");
    }

    /** Creates each service once, as Android does, and hands it every intent started for it. */
    public void runServices() {
        ShadowApplication shadowApp = shadowOf(app);
        // getNextStartedService removes each intent it returns, so every start is handled exactly
        // once.
        for (Intent intent = shadowApp.getNextStartedService(); intent != null;
             intent = shadowApp.getNextStartedService()) {
            serviceIntents.add(intent);
            String name = intent.getComponent().getClassName();
            Service service = services.get(name);
            // One instance is kept per class name: onCreate runs once, and later starts only reach
            // onStartCommand.
            if (service == null) {
                service = Robolectric.buildService(serviceClass(name), intent).create().get();
                services.put(name, service);
            }
            // flags and startId are always 0 here.
            service.onStartCommand(intent, 0, 0);
        }
    }

    /** The last intent that a service of this type was started with. */
    public Intent lastServiceIntent(Class<? extends Service> type) {
        // Pending starts are run first, so the newest intent is included.
        runServices();
        // The search goes backwards, so the most recent matching intent wins. Null means the
        // service was never started.
        for (int i = serviceIntents.size() - 1; i >= 0; i--) {
            if (serviceIntents.get(i).getComponent().getClassName().equals(type.getName())) {
                return serviceIntents.get(i);
            }
        }
        return null;
    }

    /** Builds the activity that the intent names, shows it, and runs the services it started. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T startActivity(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component. An implicit intent has none to load.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, and makes it visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        runServices();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            // The cast is unchecked, so a class that is not a Service fails only when it is built.
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
