// Stand-in for Firebase App Indexing (not served): logs each ended user action, where Google's
// service would record it.
package com.google.firebase.appindexing;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUserActions {
    public static final String TAG = "FirebaseUserActions";
    private static final FirebaseUserActions instance = new FirebaseUserActions();

    public static FirebaseUserActions getInstance(Context context) {
        return instance;
    }

    public Task<Void> end(Action action) {
        Log.i(TAG, "end " + action);
        return Tasks.forResult(null);
    }
}
