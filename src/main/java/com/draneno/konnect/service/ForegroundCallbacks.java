/*
 * Counts the app's activities through the platform's lifecycle callbacks and turns those counts
 * into three events for the registered listeners. init creates and registers the single instance,
 * and get returns it, or null before init has run. started follows start/stop pairs and alive
 * follows create/destroy pairs. So foreground fires when the count of started activities goes from
 * 0 to 1, background when it goes from 1 to 0, and killed when no created activity remains.
 */
package com.draneno.konnect.service;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Tells its listeners when the app's first activity starts (foreground), when the last started
 * one stops (background) and when the last living one is destroyed (killed).
 */
public class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();
        void onBecameBackground();
        void onKilled();
    }

    private static ForegroundCallbacks instance;
    private final ArrayList<Listener> listeners = new ArrayList<>();
    private int started = 0;
    private int alive = 0;

    public static ForegroundCallbacks init(Application application) {
        // Only the first call registers with an application; a later call, even with another
        // Application, returns the same instance without registering it there.
        if (instance == null) {
            instance = new ForegroundCallbacks();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ForegroundCallbacks get() {
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        alive++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment compares the old value: with nothing started, the first start sees 0,
        // fires foreground and leaves 1; a second start sees 1 and fires nothing.
        if (started++ == 0) {
            for (Listener l : listeners) l.onBecameForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement compares the new value, so only the stop that takes the count from 1 to 0
        // fires background.
        if (--started == 0) {
            for (Listener l : listeners) l.onBecameBackground();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // As with stops, only the destroy that leaves no created activity notifies; rotating or
        // finishing one screen while others live fires nothing.
        if (--alive == 0) {
            for (Listener l : listeners) l.onKilled();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }
}
