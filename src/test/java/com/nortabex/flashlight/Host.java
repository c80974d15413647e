package com.nortabex.flashlight;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.hardware.camera2.CameraManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.util.HashMap;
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

    public Host() {
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        runServices();
    }

    public boolean torchOn() {
        return shadowOf(cameraManager).getTorchMode("0");
    }

    /** Creates each service once, as Android does, and hands it every intent started for it. */
    public void runServices() {
        ShadowApplication shadowApp = shadowOf(app);
        for (Intent intent = shadowApp.getNextStartedService(); intent != null;
             intent = shadowApp.getNextStartedService()) {
            String name = intent.getComponent().getClassName();
            Service service = services.get(name);
            if (service == null) {
                ServiceController<? extends Service> controller = Robolectric.buildService(serviceClass(name), intent);
                service = controller.create().get();
                services.put(name, service);
            }
            service.onStartCommand(intent, 0, 0);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        return (T) services.get(type.getName());
    }

    /** Builds the activity that the intent names, shows it, and runs the services it started. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T startActivity(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        runServices();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
