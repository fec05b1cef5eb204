/*
 * Records content with Firebase App Indexing and Firebase user actions on behalf of a Unity game,
 * through a lazily created single instance. onCreate must run first, because it stores the root
 * context that both Firebase calls use. IndexAndLogAction is the combined entry point: it adds or
 * updates an Indexable built from a name, URL and description, then ends a view action for the
 * same name and URL.
 */
package com.renbevo.plugins;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Actions;
import com.unity3d.player.UnityPlayer;

public class AppIndexingPlugin extends UnityPlugin {
    private static AppIndexingPlugin instance;
    private Context context = null;

    /**
     * TAG is inherited from UnityPlugin; setting it here gives this plugin's log lines their own
     * prefix.
     */
    private AppIndexingPlugin() { TAG = "[ AppIndexingPlugin ]"; }
    /**
     * Builds an Indexable from the three strings and passes it to FirebaseAppIndex.update; context
     * must already be set by onCreate.
     */
    private void IndexAction(String name, String uri, String desc) {
        Indexable starkeEvent = new Indexable.Builder()
                .setName(name)
                .setUrl(uri)
                .setDescription(desc)
                .build();
        FirebaseAppIndex.getInstance(context).update(starkeEvent);
    }

    /**
     * Lazy, unsynchronized creation, so the first call must come from a single thread to avoid
     * building two instances.
     */
    static public AppIndexingPlugin instance() {
        if (instance == null) {
            instance = new AppIndexingPlugin();
        }

        return instance;
    }

    public void IndexAndLogAction(String name, String uri, String desc) {
        Log.d(TAG, String.format("IndexAndLogAction name:%s url:%s desc:%s",name, uri, desc));
        IndexAction(name,uri,desc);
        // Runs after indexing, so each call both indexes the entry and records a view action for
        // the same name and URL.
        LogEndAction(name, uri);
    }

    public void LogEndAction(String name, String uri) {
        // Only end is called here, on a view action built from the name and URL.
        Action viewAction = Actions.newView(name, uri);
        FirebaseUserActions.getInstance(context).end(viewAction);
    }

    @Override
    public void onCreate(Activity unityActivity, UnityPlayer unityPlayer) {
        super.onCreate(unityActivity, unityPlayer);

        // Sets the context used by both Firebase calls.
        context = getRootContext();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
