/*
 * Uses a content provider only as a startup hook. When the provider is created, it registers an
 * ActivityLifecycleTracker with the application, and every data method is a no-op returning null
 * or 0. The static weakActivitySubject holds a weak reference to an activity.
 * getStrongActivityOrError reads it through a chain that drops cleared references, then wraps the
 * resulting stream in a SingleAdapter.
 */
package com.brivirex.sdk.core.internal.repositories;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivirex.sdk.internal.subject.OptionalSubject;
import com.brivirex.sdk.internal.reactive.SingleSource;
import com.brivirex.sdk.internal.convert.SingleAdapter;
import com.brivirex.sdk.internal.observable.MappedSource;
import com.brivirex.sdk.internal.optional.SdkOptional;
import com.brivirex.sdk.utils.Logger;

import java.lang.ref.WeakReference;

public class LatestResumedActivityRepository extends ContentProvider {

  public static final String TAG = "LatestResumedActivityRepository";

  /**
   * Starts out holding a reference to null, so until another value is set the filter in
   * getStrongActivityOrError lets nothing through. The weak reference lets the activity be garbage
   * collected.
   */
  public static final OptionalSubject weakActivitySubject =
      OptionalSubject.create(new WeakReference<>(null));

  public final Logger logger = new Logger();

  public static SingleSource getStrongActivityOrError() {
    // Unwrap the weak reference and keep only the activities that are still alive
    MappedSource activitySource =
        weakActivitySubject
            .map(reference -> SdkOptional.ofNullable(((WeakReference) reference).get()))
            .filter(optional -> ((SdkOptional) optional).isPresent())
            .map(optional -> ((SdkOptional) optional).get());
    // A reference cleared by the garbage collector yields an empty optional and is dropped by the
    // filter, so only a live activity reaches the adapter.
    return new SingleAdapter(activitySource);
  }

  private void registerLatestStartedActivityCallback(Application application) {
    // Registered on the application rather than on a single activity, so lifecycle callbacks
    // arrive for every activity of the app.
    application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));
  }
  // --- content provider methods start
  @Override
  public boolean onCreate() {
    // getContext can be null, and then no tracker is registered. Otherwise the cast assumes the
    // application context is an Application.
    Context context = getContext();
    if (context != null) {
      registerLatestStartedActivityCallback((Application) context.getApplicationContext());
    }

    return true;
  }

  @Nullable
  @Override
  public Cursor query(
      @NonNull Uri uri,
      @Nullable String[] projection,
      @Nullable String selection,
      @Nullable String[] selectionArgs,
      @Nullable String sortOrder) {
    return null;
  }

  @Nullable
  @Override
  public String getType(@NonNull Uri uri) {
    return null;
  }

  @Nullable
  @Override
  public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
    return null;
  }

  @Override
  public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(
      @NonNull Uri uri,
      @Nullable ContentValues values,
      @Nullable String selection,
      @Nullable String[] selectionArgs) {
    return 0;
  }

  // --- content provider methods end

}
