/*
 * Writes each resumed activity into the static weakActivitySubject of
 * LatestResumedActivityRepository, wrapped in a weak reference so the tracker itself does not keep
 * the activity alive. On destroy it blanks that slot only when the destroyed activity is still the
 * one held, so a newer activity is not wiped. The other lifecycle callbacks do nothing.
 */
package com.brivirex.sdk.core.internal.repositories;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Keeps the repository's latest resumed activity: set on resume, cleared when that activity is
 * destroyed.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public final LatestResumedActivityRepository repository;

    public ActivityLifecycleTracker(LatestResumedActivityRepository repository) {
        this.repository = repository;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        repository.logger.d(LatestResumedActivityRepository.TAG, "Resumed: " + activity);
        // Every resume overwrites the slot, so it always holds the most recently resumed activity.
        LatestResumedActivityRepository.weakActivitySubject.set(new WeakReference<>(activity));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        WeakReference<?> latest = (WeakReference<?>) LatestResumedActivityRepository.weakActivitySubject.get();
        // Identity check: when A resumes, then B resumes and A is then destroyed, the slot still
        // holds B and is left alone.
        if (latest.get() == activity) {
            // An empty WeakReference is stored rather than null, so the cast and get() at the top
            // of this method keep finding a reference object.
            LatestResumedActivityRepository.weakActivitySubject.set(new WeakReference<>(null));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
