package com.obrira.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.squareup.picasso.PicassoProvider;
import com.zenrolia.mediktor.lib.MediktorCoreApp;

import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.TestLifecycleApplication;

import quatavel.controller.RFMessageBus;
import quatavel.controller.RFMessageReceiver;

/**
 * The app's start as the tests run it (robolectric.properties names it). Each test is a new start
 * of App in the same process, so the symptom checker that a start made (and one that a library
 * test made in its place) ends with its test, as it would with the process: its syncs, timers,
 * connection retries, database and its hold on the message bus stop here, and it doesn't answer
 * for the next test. Its screens, and their fragments, stop hearing the message bus too.
 */
public class TestApp extends App implements TestLifecycleApplication {

    private MediktorCoreApp started;

    @Override
    public void onCreate() {
        // Android makes the manifest's content providers before the application; Robolectric
        // doesn't, so Picasso's (which gives Picasso.get() its context) is made here.
        new PicassoProvider().attachInfo(this, null);
        super.onCreate();
        started = MediktorCoreApp.getInstance();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        Set<MediktorCoreApp> libraries = new LinkedHashSet<>();
        libraries.add(started);
        libraries.add(MediktorCoreApp.getInstance());
        for (MediktorCoreApp library : libraries) {
            library.stopSyncs();
            library.stopBackgroundTimer();
            library.getPeerConnection().stopMediktorPeerConnection();
            library.releaseHelper();
            RFMessageBus.getInstance().removeSubscriber(library);
        }
        for (Stage stage : Stage.values()) {
            for (Activity screen : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                if (screen instanceof RFMessageReceiver) {
                    RFMessageBus.getInstance().removeSubscriber((RFMessageReceiver) screen);
                }
                if (screen instanceof FragmentActivity) {
                    forget(((FragmentActivity) screen).getSupportFragmentManager());
                }
            }
        }
        // The stopped requests are answered on the main thread.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void forget(FragmentManager fragments) {
        for (Fragment fragment : fragments.getFragments()) {
            if (!fragment.isAdded()) {
                continue;
            }
            forget(fragment.getChildFragmentManager());
            if (fragment instanceof RFMessageReceiver) {
                RFMessageBus.getInstance().removeSubscriber((RFMessageReceiver) fragment);
            }
        }
    }
}
