package com.renbevo.plugins;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import com.applovin.impl.candlestick.AppLovinCandlestickSdkImpl;
import com.applovin.impl.sdk.k;
import com.brivirex.sdk.core.internal.repositories.LatestResumedActivityRepository;
import com.brivirex.sdk.internal.core.SdkCore;
import com.brivirex.sdk.internal.di.SdkComponent;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Does what Android does when the app's process starts and Robolectric leaves out: creates the
 * content providers that the manifest declares. The single instances that belong to the
 * process (WorkManager's, App Startup's, the SDKs') are dropped first, as a new process has none.
 */
public final class AppProcess {
    private AppProcess() {
    }

    public static void start() throws Exception {
        clear(WorkManagerImpl.class, "sDelegatedInstance");
        clear(WorkManagerImpl.class, "sDefaultInstance");
        clear(AppInitializer.class, "sInstance");
        clear(SdkComponent.class, "instance");
        clear(SdkCore.class, "instance");
        clear(AppLovinCandlestickSdkImpl.class, "instance");
        Field initialized = AppLovinCandlestickSdkImpl.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(null)).set(false);
        k.A0 = null;
        LatestResumedActivityRepository.weakActivitySubject.set(new WeakReference<>(null));
        Context context = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        for (ProviderInfo info : providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class))
                    .create(info);
        }
    }

    /** Starts the process and launches the game's activity, as Android does on a tap of its icon. */
    public static ActivityController<GameActivity> launchGame() throws Exception {
        start();
        return Robolectric.buildActivity(GameActivity.class).setup();
    }

    /** What reached Unity, one "GameObject.Method(data)" line a message. */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Runs the main thread's queue until the given condition holds, for ten seconds at most. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
