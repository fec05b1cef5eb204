package com.brivirex.sdk.activities;

import static com.renbevo.plugins.AppProcess.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.brivirex.sdk.R;
import com.brivirex.sdk.internal.di.SdkComponent;
import com.brivirex.sdk.internal.portal.PortalType;
import com.brivirex.sdk.portal.FlowPortalFragment;
import com.brivirex.sdk.portal.PortalFragment;
import com.renbevo.plugins.AppProcess;
import com.renbevo.plugins.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CandlestickSdkActivityTest {
    private Application app;
    private SdkComponent sdk;
    private final List<String> busEvents = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        GameActivity game = AppProcess.launchGame().get();
        app = RuntimeEnvironment.getApplication();
        sdk = SdkComponent.getInstance(app);
        sdk.initialize(game);
        sdk.getMessageBus().addEventHandler((bus, name, data) -> busEvents.add(name));
    }

    private Intent showPortal(PortalType type) {
        return new Intent(app, CandlestickSdkActivity.class)
                .putExtra(CandlestickSdkActivity.EXTRA_COMMAND, CandlestickSdkActivity.COMMAND_SHOW_PORTAL)
                .putExtra(CandlestickSdkActivity.EXTRA_PORTAL_TYPE, type)
                .putExtra(CandlestickSdkActivity.EXTRA_PATH, "/offers")
                .putExtra(CandlestickSdkActivity.EXTRA_QUERY, "tab=new")
                .putExtra(CandlestickSdkActivity.EXTRA_TRIGGER_NAME, "level_up");
    }

    private static PortalFragment portal(CandlestickSdkActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (PortalFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void showPortalLoadsThePortalUrlAndRevealsThePageWhenLoaded() throws Exception {
        CandlestickSdkActivity activity = Robolectric.buildActivity(CandlestickSdkActivity.class, showPortal(PortalType.FLOW)).setup().get();
        PortalFragment fragment = portal(activity);
        assertTrue(fragment instanceof FlowPortalFragment);
        WebView webView = fragment.requireView().findViewById(R.id.webView);
        assertEquals("https://localhost/portal/offers?tab=new&client_id=com.renbevo.plugins&sdk_version=2.7.3",
                shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, webView.getVisibility());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        await(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("candlestick.onJwtRefresh"));
        assertEquals(View.VISIBLE, webView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(View.GONE, fragment.loadingIndicator.getVisibility());
    }

    @Test
    public void closeButtonDismissesTheFlowAndTellsTheBus() {
        ActivityController<CandlestickSdkActivity> controller =
                Robolectric.buildActivity(CandlestickSdkActivity.class, showPortal(PortalType.SIGN_UP_FLOW)).setup();
        PortalFragment fragment = portal(controller.get());
        WebView webView = fragment.requireView().findViewById(R.id.webView);

        fragment.requireView().findViewById(R.id.closeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("candlestick.onClose"));
        assertEquals(List.of("com.brivirex.sdk.portal.ui-close",
                "com.brivirex.sdk.flow-manager.sign-up-flow-did-finish",
                "com.brivirex.sdk.flow-manager.flow-did-finish"), busEvents);
        assertTrue(controller.get().isFinishing());
    }
}
