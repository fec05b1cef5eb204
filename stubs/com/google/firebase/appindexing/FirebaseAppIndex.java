// Stand-in for Firebase App Indexing (not served): keeps the on-device index by URL in memory
// and logs each update, where Google's service would take it.
package com.google.firebase.appindexing;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseAppIndex {
    public static final String TAG = "FirebaseAppIndex";
    private static final FirebaseAppIndex instance = new FirebaseAppIndex();
    private final Map<String, Indexable> index = new LinkedHashMap<>();

    public static FirebaseAppIndex getInstance(Context context) {
        return instance;
    }

    public synchronized Task<Void> update(Indexable... indexables) {
        for (Indexable indexable : indexables) {
            index.put(indexable.url, indexable);
            Log.i(TAG, "update " + indexable);
        }
        return Tasks.forResult(null);
    }
}
