/*
 * Robolectric tests of the ad SDK's candlestick entry point. They check that initialize does not
 * finish until a GameActivity exists and then sets the SDK up only once per process. They check
 * that the resulting log level depends on a flag set on the ad SDK object. They also check that
 * its message bus passes standard messages to registered handlers and fans events out to every
 * added handler, including while handlers change on another thread.
 */
package com.applovin.impl.candlestick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.applovin.impl.oj;
import com.applovin.impl.sdk.k;
import com.applovin.impl.sdk.t;
import com.applovin.sdk.AppLovinCandlestickMessageBus;
import com.applovin.sdk.AppLovinCandlestickSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.brivirex.sdk.AppConnectStatus;
import com.brivirex.sdk.internal.bus.DefaultMessageBus;
import com.brivirex.sdk.internal.di.SdkComponent;
import com.brivirex.sdk.internal.reactive.SingleSource;
import com.brivirex.sdk.messagebus.StandardMessageBusMessageHandler;
import com.brivirex.sdk.utils.Logger;
import com.renbevo.plugins.AppProcess;
import com.renbevo.plugins.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppLovinCandlestickSdkTest {

    /**
     * Collects, in logging order, the message of every entry ShadowLog holds under tag t.TAG; the
     * tests compare these lines exactly.
     */
    private static List<String> adSdkLines() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(t.TAG)) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void initializeWaitsForAnActivityThenSetsUpTheSdkOnce() throws Exception {
        AppProcess.start();
        AppLovinSdkSettings settings = new AppLovinSdkSettings();
        k appLovinSdk = new k(RuntimeEnvironment.getApplication(), settings);
        // This call with Boolean.TRUE is what sets this test apart from the next one, which skips
        // it and expects INFO instead of DEBUG.
        appLovinSdk.a(oj.l, Boolean.TRUE);
        AppLovinCandlestickSdkImpl impl =
                (AppLovinCandlestickSdkImpl) AppLovinCandlestickSdk.getInstance(RuntimeEnvironment.getApplication());
        SdkComponent sdk = SdkComponent.getInstance(RuntimeEnvironment.getApplication());

        impl.initialize(appLovinSdk);
        // Three seconds of main-looper time pass with no activity, and the state must still be
        // NOT_INITIALIZED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(AppConnectStatus.NOT_INITIALIZED, sdk.getAppConnectManager().getState());

        // Once a GameActivity is set up, one more second of looper time is enough for the state to
        // reach DISCONNECTED.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(AppConnectStatus.DISCONNECTED, sdk.getAppConnectManager().getState());
        assertEquals(Logger.LogLevel.DEBUG, sdk.activityComponent.logger.level);
        // Exactly these two lines must be logged under that tag, in this order.
        assertEquals(List.of("[AppLovinCandlestickSdk] AppConnect state updated: DISCONNECTED",
                "[AppLovinCandlestickSdk] SDK initialized"), adSdkLines());

        // A second initialize logs nothing, so the count stays at 2.
        impl.initialize(appLovinSdk);
        assertEquals("set up once per process", 2, adSdkLines().size());
    }

    @Test
    public void initializeKeepsInfoLevelWithoutVerboseLoggingOrTheFlag() throws Exception {
        GameActivity game = AppProcess.launchGame().get();
        k appLovinSdk = new k(RuntimeEnvironment.getApplication(), new AppLovinSdkSettings());
        Robolectric.buildActivity(GameActivity.class).setup();
        ((AppLovinCandlestickSdkImpl) AppLovinCandlestickSdk.getInstance(game)).initialize(appLovinSdk);
        SdkComponent sdk = SdkComponent.getInstance(game);
        // Without the flag the state still reaches DISCONNECTED, with no looper idling here, but
        // the level stays INFO.
        assertEquals(AppConnectStatus.DISCONNECTED, sdk.getAppConnectManager().getState());
        assertEquals(Logger.LogLevel.INFO, sdk.activityComponent.logger.level);
    }

    @Test
    public void busCallsPassThroughAndItsEventsFanOut() throws Exception {
        AppProcess.start();
        // The constructed object is not kept; the handler registered next answers the profile
        // receiver's get method with {level=7}.
        new k(RuntimeEnvironment.getApplication(), new AppLovinSdkSettings());
        ((DefaultMessageBus) SdkComponent.getInstance(RuntimeEnvironment.getApplication()).getMessageBus())
                .registerMessageHandler("profile", new StandardMessageBusMessageHandler("profile",
                        Map.of("get", arguments -> SingleSource.just(Map.of("level", 7)))));
        AppLovinCandlestickMessageBus bus = AppLovinCandlestickSdk.getInstance(RuntimeEnvironment.getApplication())
                .getMessageBus();
        List<String> received = new ArrayList<>();
        AppLovinCandlestickMessageBus.EventHandler handler = (topic, payload) -> received.add(topic + payload);
        bus.addEventHandler(handler);
        // The same handler is added twice, yet the first event is recorded once, so a duplicate
        // add changes nothing.
        bus.addEventHandler(handler);

        bus.dispatchEvent("com.brivirex.sdk.flow-manager.flow-did-finish");
        // An event sent without a payload reaches the handler with {} as its payload.
        assertEquals(List.of("com.brivirex.sdk.flow-manager.flow-did-finish{}"), received);

        List<AppLovinCandlestickMessageBus.Response> responses = new ArrayList<>();
        bus.dispatchStandardMessage("profile", "get", responses::add);
        // No handler is registered for "wallet", so its response is an ERROR naming the receiver.
        bus.dispatchStandardMessage("wallet", "get", responses::add);
        assertEquals(AppLovinCandlestickMessageBus.ResponseType.RESULT, responses.get(0).getType());
        assertEquals(Map.of("level", 7), responses.get(0).getResult());
        assertEquals(AppLovinCandlestickMessageBus.ResponseType.ERROR, responses.get(1).getType());
        assertEquals("Unknown receiver 'wallet'.", responses.get(1).getErrorDescription());

        bus.removeEventHandler(handler);
        // Since the duplicate add counted once, a single remove drops the handler, and received
        // stays at one entry.
        bus.dispatchEvent("ignored");
        assertEquals(1, received.size());
        // The failed call is also logged under t.TAG with its arguments; only the prefix is
        // matched, up to the response handler's text.
        assertTrue(adSdkLines().stream().anyMatch(line -> line.startsWith(
                "[AppLovinCandlestickMessageBus] dispatchStandardMessage(receiverId=wallet, method=get, responseHandler=")));

        // Handlers come and go on another thread while events are delivered: none is lost.
        for (int i = 0; i < 500; i++) {
            // 500 no-op handlers make each dispatch walk a long list while the other thread
            // changes it.
            bus.addEventHandler((topic, payload) -> { });
        }
        bus.addEventHandler(handler);
        Thread churn = new Thread(() -> {
            // 20000 add-and-remove pairs of fresh handlers leave the handler set the same size
            // once the thread ends.
            for (int i = 0; i < 20000; i++) {
                AppLovinCandlestickMessageBus.EventHandler other = (topic, payload) -> { };
                bus.addEventHandler(other);
                bus.removeEventHandler(other);
            }
        });
        churn.start();
        int sent = 0;
        // Events are sent only while the churn thread runs, and sent counts them.
        while (churn.isAlive()) {
            bus.dispatchEvent("busy");
            sent++;
        }
        // The first event plus every "busy" event must reach handler exactly once; for example, 40
        // sent events make 41 entries.
        assertEquals(1 + sent, received.size());
    }
}
