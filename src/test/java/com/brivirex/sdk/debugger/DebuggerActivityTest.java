/*
 * Robolectric tests for the debugger screen. SDK state is set through the component's state
 * holder, the activity is built from an intent, and its TextViews are read back for status,
 * account, SDK version, callback registration and package name. The tests also check the
 * long-press copy of the account id, the close menu item, and the cases in which startIfNeeded
 * launches the screen.
 */
package com.brivirex.sdk.debugger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.widget.TextView;

import com.brivirex.sdk.AppConnectStatus;
import com.brivirex.sdk.CandlestickEnvironment;
import com.brivirex.sdk.R;
import com.brivirex.sdk.internal.di.SdkComponent;
import com.brivirex.sdk.internal.model.SdkState;
import com.renbevo.plugins.AppProcess;
import com.renbevo.plugins.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DebuggerActivityTest {
    /**
     * Intent extra the screen reads to show YES or NO for callback URL registration. startIfNeeded
     * sets it on the intents it starts.
     */
    private static final String EXTRA = "com.brivirex.debugger-activity.callback-url-registered";
    /**
     * Expected status colours, read from system resources: green for the connected state and red
     * for the not-initialized and error states shown here.
     */
    private static final int GREEN = Resources.getSystem().getColor(android.R.color.holo_green_dark, null);
    private static final int RED = Resources.getSystem().getColor(android.R.color.holo_red_light, null);

    private Application app;
    private SdkComponent sdk;

    @Before
    public void setUp() throws Exception {
        AppProcess.start();
        app = RuntimeEnvironment.getApplication();
        sdk = SdkComponent.getInstance(app);
    }

    private DebuggerActivity open(Intent intent) {
        return Robolectric.buildActivity(DebuggerActivity.class, intent).setup().get();
    }

    private static String text(DebuggerActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void connectedStateShowsTheAccountWhichALongPressCopies() {
        sdk.sdk.state.setState(new SdkState(AppConnectStatus.CONNECTED, "acc-42", null));
        // Opening with the extra set to true makes the registration row read YES. Without the
        // extra it reads NO.
        DebuggerActivity screen = open(new Intent(app, DebuggerActivity.class).putExtra(EXTRA, true));

        assertEquals("Connected", text(screen, R.id.txt_state_status));
        assertEquals(GREEN, ((TextView) screen.findViewById(R.id.txt_state_status)).getCurrentTextColor());
        assertEquals("acc-42", text(screen, R.id.txt_state_account_id));
        assertEquals("2.7.3", text(screen, R.id.txt_state_sdk_version));
        assertEquals("YES", text(screen, R.id.txt_deeplink_callback_url_registered));
        assertEquals("Package name: com.renbevo.plugins", text(screen, R.id.txt_package_name));

        // A long press on a valid account id returns true, puts the id in the primary clip and
        // shows a toast.
        assertTrue(screen.findViewById(R.id.txt_state_account_id).performLongClick());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("acc-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Account ID copied", ShadowToast.getTextOfLatestToast());

        shadowOf(screen).clickMenuItem(R.id.btn_close);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void otherStatesAreRedAndAnInvalidAccountIsNotCopied() {
        // When no state has been set, the status reads "Not initialized" and the account reads
        // N/A.
        DebuggerActivity screen = open(new Intent(app, DebuggerActivity.class));
        assertEquals("Not initialized", text(screen, R.id.txt_state_status));
        assertEquals(RED, ((TextView) screen.findViewById(R.id.txt_state_status)).getCurrentTextColor());
        assertEquals("N/A", text(screen, R.id.txt_state_account_id));
        assertEquals("NO", text(screen, R.id.txt_deeplink_callback_url_registered));

        // An account id of only spaces is shown as N/A. A long press on it returns false and
        // leaves the clipboard without a primary clip.
        sdk.sdk.state.setState(new SdkState(AppConnectStatus.ERROR, "  ", null));
        screen = open(new Intent(app, DebuggerActivity.class));
        assertEquals("Error", text(screen, R.id.txt_state_status));
        assertEquals("N/A", text(screen, R.id.txt_state_account_id));
        assertFalse(screen.findViewById(R.id.txt_state_account_id).performLongClick());
        assertFalse(((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
    }

    @Test
    public void startIfNeededShowsTheDebuggerOutsideProductionOrWhenForced() throws Exception {
        GameActivity game = AppProcess.launchGame().get();
        // With force false and the environment as setup left it, nothing is launched. With force
        // true the screen starts with the extra false, since no activity resolves the debugger URI
        // yet.
        DebuggerActivity.startIfNeeded(game, sdk, false);
        assertNull(shadowOf(game).getNextStartedActivity());

        DebuggerActivity.startIfNeeded(game, sdk, true);
        assertFalse(shadowOf(game).getNextStartedActivity().getBooleanExtra(EXTRA, true));

        // Registers the game activity as a handler for the debugger deeplink URI. After the switch
        // to STAGING, startIfNeeded launches without force and sets the extra to true.
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = app.getPackageName();
        handler.activityInfo.name = GameActivity.class.getName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, sdk.sdk.config.deeplinkConfig.debuggerUri), handler);
        sdk.setEnvironment(CandlestickEnvironment.STAGING);
        DebuggerActivity.startIfNeeded(game, sdk, false);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(DebuggerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(EXTRA, false));
    }
}
