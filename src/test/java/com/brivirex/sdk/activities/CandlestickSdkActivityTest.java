/*
 * Robolectric tests that open the SDK's portal activity through intents and then act as the page
 * would. They call the portal WebView client's handle method with message URIs, fire
 * onPageFinished and click views. Before each test, setUp launches a game activity, initializes
 * the SDK component with it, records bus event names and marks the terms as agreed, so portals
 * open at once unless a test resets consent. Results are read back from Robolectric shadows: the
 * last loaded URL, the last evaluated JavaScript, started intents and the latest toast. Many steps
 * idle the main looper first, so posted work such as fragment changes and page scripts has run
 * before the check.
 */
package com.brivirex.sdk.activities;

import static com.renbevo.plugins.AppProcess.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivirex.sdk.PresenterListener;
import com.brivirex.sdk.R;
import com.brivirex.sdk.SdkConfiguration;
import com.brivirex.sdk.internal.di.SdkComponent;
import com.brivirex.sdk.consent.UserConsentStatus;
import com.brivirex.sdk.internal.portal.CloseButtonStyle;
import com.brivirex.sdk.internal.portal.PortalType;
import com.brivirex.sdk.internal.reactive.SingleSource;
import com.brivirex.sdk.internal.settings.SdkPreferences;
import com.brivirex.sdk.internal.portalui.PortalWebViewClient;
import com.brivirex.sdk.internal.tosandpp.TosAndPpDialogFragment;
import com.brivirex.sdk.portal.FlowPortalFragment;
import com.brivirex.sdk.portal.PortalCloseButton;
import com.brivirex.sdk.portal.PortalFragment;
import com.brivirex.sdk.portal.RecaptchaPortalFragment;
import com.renbevo.plugins.AppProcess;
import com.renbevo.plugins.GameActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CandlestickSdkActivityTest {
    private Application app;
    private SdkComponent sdk;
    /**
     * Names of the bus events seen during the test, in order of arrival. The close-button test
     * compares the whole list, so any other event dispatched while a portal opens would change its
     * expected value.
     */
    private final List<String> busEvents = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The SDK component is initialized with this running game activity, so a game must be
        // launched before initialize is called.
        GameActivity game = AppProcess.launchGame().get();
        app = RuntimeEnvironment.getApplication();
        sdk = SdkComponent.getInstance(app);
        sdk.initialize(game);
        // The handler is added after initialize, so events raised during initialization never
        // reach busEvents.
        sdk.getMessageBus().addEventHandler((bus, name, data) -> busEvents.add(name));
        // Marks the terms as agreed for every test. The consent test resets consent to UNKNOWN,
        // and then the terms dialog comes first and the fragment container stays empty.
        new SdkPreferences(app).setFlag(SdkPreferences.USER_AGREED_WITH_TOS_AND_PP);
    }

    /**
     * Builds the show-portal command with a fixed path, query and trigger name, and callers add
     * more extras to the returned intent. In the expected URLs the path and query follow the
     * portal base, and client_id and sdk_version come after them: "/offers" with "tab=new" becomes
     * ".../portal/offers?tab=new&client_id=...&sdk_version=...".
     */
    private Intent showPortal(PortalType type) {
        return new Intent(app, CandlestickSdkActivity.class)
                .putExtra(CandlestickSdkActivity.EXTRA_COMMAND, CandlestickSdkActivity.COMMAND_SHOW_PORTAL)
                .putExtra(CandlestickSdkActivity.EXTRA_PORTAL_TYPE, type)
                .putExtra(CandlestickSdkActivity.EXTRA_PATH, "/offers")
                .putExtra(CandlestickSdkActivity.EXTRA_QUERY, "tab=new")
                .putExtra(CandlestickSdkActivity.EXTRA_TRIGGER_NAME, "level_up");
    }

    /**
     * Puts the JSON into the data query parameter of a message URI, the form the WebView client's
     * handle method accepts; encoding keeps quotes and braces intact through parsing.
     */
    private static Uri message(String json) {
        return Uri.parse("candlestick://message?data=" + Uri.encode(json));
    }

    /**
     * The portal fragment installs a PortalWebViewClient on its WebView, and the cast lets tests
     * call its handle method directly.
     */
    private static PortalWebViewClient client(WebView webView) {
        return (PortalWebViewClient) shadowOf(webView).getWebViewClient();
    }

    /** The detail of the last candlestick.* event that the page heard, which must be the named one. */
    private static JSONObject pageEvent(WebView webView, String name) throws Exception {
        // Idles first so that posted event scripts have been evaluated before the last one is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        // The script itself is the failure message, so a wrong event shows what actually ran.
        assertTrue(script, script.startsWith("document.dispatchEvent(new CustomEvent(\"candlestick." + name + "\""));
        // Keeps the text between "detail: " and the last " } ))". "detail: " is 8 characters long,
        // which is why 8 is added to its index.
        return new JSONObject(script.substring(script.indexOf("detail: ") + 8, script.lastIndexOf(" } ))")));
    }

    /**
     * Returns whatever fragment fills the container right now, such as a recaptcha fragment that
     * replaced the flow. It idles first so pending fragment changes are applied, and it returns
     * null when nothing was added.
     */
    private static PortalFragment portal(CandlestickSdkActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (PortalFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void showPortalLoadsThePortalUrlAndRevealsThePageWhenLoaded() throws Exception {
        // setup() runs the activity through create, start and resume, so the portal fragment is
        // already in place when portal() looks.
        CandlestickSdkActivity activity = Robolectric.buildActivity(CandlestickSdkActivity.class, showPortal(PortalType.FLOW)).setup().get();
        PortalFragment fragment = portal(activity);
        assertTrue(fragment instanceof FlowPortalFragment);
        WebView webView = fragment.requireView().findViewById(R.id.webView);
        assertEquals("https://localhost/portal/offers?tab=new&client_id=com.renbevo.plugins&sdk_version=2.7.3",
                shadowOf(webView).getLastLoadedUrl());
        // The WebView stays invisible after the URL is loaded until the page reports it has
        // finished.
        assertEquals(View.INVISIBLE, webView.getVisibility());

        // Simulates the page finishing the same URL that was loaded.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        // await polls until the page has been sent the JWT refresh event. Visibility is asserted
        // only after this point.
        await(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("candlestick.onJwtRefresh"));
        assertEquals(View.VISIBLE, webView.getVisibility());
        // The loading indicator is expected gone only after 500 ms of main looper time, not at the
        // moment the page is shown.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(View.GONE, fragment.loadingIndicator.getVisibility());
    }

    @Test
    public void embeddedPortalStandsInWhenTheRemoteOneIsNotAllowed() {
        // The same intent, with the remote portal forced off and a deeplink path, is opened twice:
        // once before an OTA update installs an embedded portal and once after it.
        Intent intent = showPortal(PortalType.FLOW)
                .putExtra(CandlestickSdkActivity.EXTRA_IS_REMOTE_PORTAL_ALLOWED_FORCE, false)
                .putExtra(CandlestickSdkActivity.EXTRA_PORTAL_DEEPLINK_PATH, "/wallet");
        CandlestickSdkActivity withoutEmbedded = Robolectric.buildActivity(CandlestickSdkActivity.class, intent).setup().get();
        WebView remote = portal(withoutEmbedded).requireView().findViewById(R.id.webView);
        // With no embedded portal installed, the remote URL is still loaded, with the deeplink
        // path appended as the fragment "#/wallet".
        assertEquals("https://localhost/portal/offers?tab=new&client_id=com.renbevo.plugins&sdk_version=2.7.3#/wallet",
                shadowOf(remote).getLastLoadedUrl());

        // update() returns true and leaves an embedded portal under portalDirectory. The second
        // activity then loads that directory's index.html file URI, which carries no deeplink
        // fragment.
        assertTrue(sdk.sdk.services.otaUpdateManager.update());
        CandlestickSdkActivity withEmbedded = Robolectric.buildActivity(CandlestickSdkActivity.class, intent).setup().get();
        WebView embedded = portal(withEmbedded).requireView().findViewById(R.id.webView);
        assertEquals(Uri.fromFile(new File(sdk.sdk.services.otaUpdateManager.portalDirectory, "index.html")).toString(),
                shadowOf(embedded).getLastLoadedUrl());
    }

    @Test
    public void closeButtonDismissesTheFlowAndTellsTheBusAndThePresenter() {
        // Presenter callbacks are recorded in order, so the final check shows that show came
        // before dismiss.
        List<String> presenter = new ArrayList<>();
        sdk.getPresenter().setListener(new PresenterListener() {
            public void onPortalShow() {
                presenter.add("show");
            }

            public void onPortalDismiss() {
                presenter.add("dismiss");
            }
        });
        ActivityController<CandlestickSdkActivity> controller =
                Robolectric.buildActivity(CandlestickSdkActivity.class, showPortal(PortalType.SIGN_UP_FLOW)).setup();
        PortalFragment fragment = portal(controller.get());
        WebView webView = fragment.requireView().findViewById(R.id.webView);

        // A close tap sends the page its close event. The bus then receives the UI close event,
        // the sign-up flow finish and the general flow finish, in that order.
        fragment.requireView().findViewById(R.id.closeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("candlestick.onClose"));
        assertEquals(List.of("com.brivirex.sdk.portal.ui-close",
                "com.brivirex.sdk.flow-manager.sign-up-flow-did-finish",
                "com.brivirex.sdk.flow-manager.flow-did-finish"), busEvents);
        // At this point the activity is only finishing. The lifecycle is driven through pause,
        // stop and destroy before the presenter list is compared.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals(List.of("show", "dismiss"), presenter);
    }

    @Test
    public void termsDialogComesBeforeANewUsersFirstPortalAndAgreeingGivesConsentAndOpensIt() {
        // A configured privacy policy URL appears in parentheses in the dialog message.
        sdk.setConfiguration(SdkConfiguration.builder().privacyPolicyUrl("https://example.org/privacy").build());
        // With consent reset the status is UNKNOWN, and the activity shows the terms dialog
        // instead of adding a portal.
        sdk.getConsentFlowManager().resetUserConsent();
        CandlestickSdkActivity activity = Robolectric.buildActivity(CandlestickSdkActivity.class, showPortal(PortalType.FLOW)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog fragment is looked up by a tag equal to its class's simple name.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(TosAndPpDialogFragment.class.getSimpleName());
        assertNull("no portal before the answer", activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer));
        assertEquals(UserConsentStatus.UNKNOWN, sdk.getConsentFlowManager().getUserConsentStatus());
        TextView text = dialog.requireDialog().findViewById(android.R.id.message);
        assertEquals("Please agree to the terms of service and the privacy policy (https://example.org/privacy) to go on.",
                text.getText().toString());

        ((AlertDialog) dialog.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button is clicked, consent becomes ACCEPTED and the held-back portal
        // is added with the same URL it would have had without the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UserConsentStatus.ACCEPTED, sdk.getConsentFlowManager().getUserConsentStatus());
        WebView webView = portal(activity).requireView().findViewById(R.id.webView);
        assertEquals("https://localhost/portal/offers?tab=new&client_id=com.renbevo.plugins&sdk_version=2.7.3",
                shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void recaptchaAskedByThePageGoesOverItAndTheAnswerOrCancellationReachesThePage() throws Exception {
        ActivityController<CandlestickSdkActivity> controller =
                Robolectric.buildActivity(CandlestickSdkActivity.class, showPortal(PortalType.FLOW)).setup();
        WebView page = portal(controller.get()).requireView().findViewById(R.id.webView);
        // When the page asks for a recaptcha, the flow fragment is replaced by a recaptcha
        // fragment. That fragment loads recaptcha.html with client_id and sdk_version, then the
        // challenge id appended as challenge_id.
        client(page).handle(message("{\"method\":\"recaptcha\",\"arguments\":{\"challengeId\":\"rc-3141\"}}"));
        PortalFragment recaptcha = portal(controller.get());
        assertTrue(recaptcha instanceof RecaptchaPortalFragment);
        WebView webView = recaptcha.requireView().findViewById(R.id.webView);
        assertEquals("https://localhost/portal/recaptcha.html?client_id=com.renbevo.plugins&sdk_version=2.7.3&challenge_id=rc-3141",
                shadowOf(webView).getLastLoadedUrl());
        // Unlike the flow page, the recaptcha WebView is visible without any page-finished call.
        assertEquals(View.VISIBLE, webView.getVisibility());

        // A result for a challenge id that was never asked for is sent before the real result. The
        // last event the page hears carries rc-3141's token.
        client(webView).handle(message("{\"method\":\"recaptchaResult\",\"arguments\":{\"challengeId\":\"rc-0000\",\"token\":\"x\"}}"));
        client(webView).handle(message("{\"method\":\"recaptchaResult\",\"arguments\":{\"challengeId\":\"rc-3141\",\"token\":\"03AGdB-tok\"}}"));
        // The answer is delivered to the original flow page, not to the recaptcha WebView that
        // produced it.
        JSONObject answer = pageEvent(page, "onRecaptchaResult");
        assertEquals("rc-3141", answer.getString("challengeId"));
        assertEquals("03AGdB-tok", answer.getString("token"));

        // Dismissing with source recaptcha goes back to the flow. A second challenge, rc-2, is
        // then asked for and dismissed the same way.
        client(webView).handle(Uri.parse("candlestick://dismiss?source=recaptcha"));
        client(page).handle(message("{\"method\":\"recaptcha\",\"arguments\":{\"challengeId\":\"rc-2\"}}"));
        client(portal(controller.get()).requireView().findViewById(R.id.webView)).handle(Uri.parse("candlestick://dismiss?source=recaptcha"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(portal(controller.get()) instanceof FlowPortalFragment);
        // Cancelling a challenge gives the flow page an error of "cancelled" and keeps the
        // activity open.
        assertEquals("cancelled", pageEvent(page, "onRecaptchaResult").getString("error"));
        assertFalse(controller.get().isFinishing());
        // After both challenges end, whether answered or cancelled, the registry holds no pending
        // challenge.
        assertTrue(sdk.activityComponent.recaptchaChallengeRegistry.pendingChallenges.isEmpty());

        // The recaptcha command opens the recaptcha fragment straight from an intent, with no flow
        // page behind it.
        Intent showRecaptcha = new Intent(app, CandlestickSdkActivity.class)
                .putExtra(CandlestickSdkActivity.EXTRA_COMMAND, CandlestickSdkActivity.COMMAND_SHOW_RECAPTCHA)
                .putExtra(CandlestickSdkActivity.EXTRA_RECAPTCHA_CHALLENGE_ID, "c-2");
        CandlestickSdkActivity activity = Robolectric.buildActivity(CandlestickSdkActivity.class, showRecaptcha).setup().get();
        assertTrue("emitted in onCreate, before the activity observed", portal(activity) instanceof RecaptchaPortalFragment);
    }

    @Test
    public void signUpFlowForAnOfferGoesOnToTheOfferOnce() {
        // The sign-up flow carries an offer id, the original offer deeplink and a different
        // initial deeplink, so the test can tell which one is passed on.
        Intent intent = showPortal(PortalType.SIGN_UP_FLOW)
                .putExtra(CandlestickSdkActivity.EXTRA_OFFER_ID, "spring-bundle")
                .putExtra(CandlestickSdkActivity.EXTRA_ORIGINAL_OFFER_DEEPLINK_URI, Uri.parse("game://offer/spring-bundle"))
                .putExtra(CandlestickSdkActivity.EXTRA_INITIAL_DEEPLINK, Uri.parse("game://offer/cancelled"));
        CandlestickSdkActivity activity = Robolectric.buildActivity(CandlestickSdkActivity.class, intent).setup().get();
        WebView signUp = portal(activity).requireView().findViewById(R.id.webView);
        // Ending sign-up with source signup-done starts a new activity.
        client(signUp).handle(Uri.parse("candlestick://dismiss?source=signup-done"));
        shadowOf(Looper.getMainLooper()).idle();

        // getNextStartedActivity removes the intent it returns, so the null check at the end sees
        // only launches made after this one. The offer is opened as a FLOW portal whose initial
        // deeplink is the original offer URI.
        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(PortalType.FLOW, offer.getSerializableExtra(CandlestickSdkActivity.EXTRA_PORTAL_TYPE));
        CandlestickSdkActivity offerActivity = Robolectric.buildActivity(CandlestickSdkActivity.class, offer).setup().get();
        PortalFragment offerPortal = portal(offerActivity);
        assertEquals(Uri.parse("game://offer/spring-bundle"), offerPortal.viewModel.getInitialDeeplink());
        // Dismissing the offer portal finishes its activity and starts nothing more, so the offer
        // is shown once.
        offerPortal.viewModel.dismiss("portal", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(offerActivity.isFinishing());
        assertNull("nothing more is launched", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void commandsWithoutTheirRequiredExtrasFailAndOthersShowNothing() {
        // SHOW_PORTAL without a portal type and SHOW_RECAPTCHA without a challenge id each throw
        // NullPointerException during setup.
        Intent noType = new Intent(app, CandlestickSdkActivity.class)
                .putExtra(CandlestickSdkActivity.EXTRA_COMMAND, CandlestickSdkActivity.COMMAND_SHOW_PORTAL);
        assertThrows(NullPointerException.class, () -> Robolectric.buildActivity(CandlestickSdkActivity.class, noType).setup());
        Intent noId = new Intent(app, CandlestickSdkActivity.class)
                .putExtra(CandlestickSdkActivity.EXTRA_COMMAND, CandlestickSdkActivity.COMMAND_SHOW_RECAPTCHA);
        assertThrows(NullPointerException.class, () -> Robolectric.buildActivity(CandlestickSdkActivity.class, noId).setup());

        // An unknown command still creates the activity, but no fragment is added.
        Intent unknown = new Intent(app, CandlestickSdkActivity.class).putExtra(CandlestickSdkActivity.EXTRA_COMMAND, "dance");
        CandlestickSdkActivity activity = Robolectric.buildActivity(CandlestickSdkActivity.class, unknown).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer));
    }

    @Test
    public void portalMessagesDriveTheCloseButtonToastsReloadAndConnectionHint() {
        CandlestickSdkActivity activity = Robolectric.buildActivity(CandlestickSdkActivity.class, showPortal(PortalType.FLOW)).setup().get();
        PortalFragment fragment = portal(activity);
        WebView webView = fragment.requireView().findViewById(R.id.webView);
        PortalCloseButton closeButton = fragment.requireView().findViewById(R.id.closeButton);
        PortalWebViewClient client = (PortalWebViewClient) shadowOf(webView).getWebViewClient();

        // A timer of 2 shows the countdown text "2" and hides the cross mark. Taps are ignored
        // while the cross mark is hidden.
        client.handle(Uri.parse("candlestick://message?data=" + Uri.encode("{\"method\":\"setCloseButton\",\"arguments\":{\"timer\":2}}")));
        assertTrue(closeButton.timerVisible);
        assertFalse(closeButton.crossMarkVisible);
        assertEquals("2", closeButton.timerText.getText().toString());
        closeButton.performClick();
        assertFalse("no tap without the cross mark", activity.isFinishing());
        // Advancing the main looper by the timer's 2 seconds ends the countdown and shows the
        // cross mark and the close view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(closeButton.crossMarkVisible);
        assertEquals(View.VISIBLE, closeButton.closeButtonView.getVisibility());

        // handle reports the message as handled, yet with position "CENTER" the style LiveData
        // holds DEFAULT.
        assertTrue(client.handle(message("{\"method\":\"setCloseButtonStyle\",\"arguments\":{\"position\":\"CENTER\"}}")));
        assertEquals(CloseButtonStyle.DEFAULT, fragment.viewModel.portalCloseButtonStyleLiveData.getValue());

        client.handle(Uri.parse("candlestick://message?data=" + Uri.encode("{\"method\":\"toast\",\"arguments\":{\"message\":\"Saved\"}}")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // handle returns false for a URL under the portal base. It returns true for an outside URL
        // and starts an activity whose data is that URL, flagged
        // FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS.
        assertFalse(client.handle(Uri.parse("https://localhost/portal/other")));
        assertTrue(client.handle(Uri.parse("https://help.example.org/faq")));
        Intent customTab = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://help.example.org/faq", customTab.getDataString());
        assertTrue((customTab.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) != 0);
        // A reload message loads the original portal URL again.
        client.handle(Uri.parse("candlestick://message?data=" + Uri.encode("{\"method\":\"reload\"}")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://localhost/portal/offers?tab=new&client_id=com.renbevo.plugins&sdk_version=2.7.3",
                shadowOf(webView).getLastLoadedUrl());

        // The connection hint stays hidden until a load failure is reported while there is no
        // active network and the default network is inactive.
        assertEquals(View.GONE, fragment.loadingIndicator.connectionHintView.getVisibility());
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).setDefaultNetworkActive(false);
        fragment.viewModel.onPortalLoadFailed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, fragment.loadingIndicator.connectionHintView.getVisibility());
    }

    @Test
    public void pageMessagesAreAnsweredToThePageNamingTheirMethod() throws Exception {
        sdk.sdk.messageBus.registerMessageHandler("inventory", (bus, input) -> SingleSource.just(Map.of("gems", input.get("slot"))));
        CandlestickSdkActivity activity = Robolectric.buildActivity(CandlestickSdkActivity.class, showPortal(PortalType.FLOW)).setup().get();
        WebView page = portal(activity).requireView().findViewById(R.id.webView);

        client(page).handle(message("{\"method\":\"inventory\",\"arguments\":{\"slot\":3}}"));
        JSONObject answer = pageEvent(page, "onMessageResponse");
        assertEquals("inventory", answer.getString("method"));
        assertEquals("result", answer.getString("type"));
        assertEquals(3, answer.getJSONObject("payload").getJSONObject("result").getInt("gems"));

        client(page).handle(message("{\"method\":\"deviceInfo\"}"));
        answer = pageEvent(page, "onMessageResponse");
        assertEquals("deviceInfo", answer.getString("method"));
        assertEquals("error", answer.getString("type"));
        assertEquals("Unknown receiver 'deviceInfo'.", answer.getJSONObject("payload").getString("description"));
    }

    @Test
    public void closeButtonTemplateShowsTheTimerOverTheCrossMark() {
        PortalCloseButton button = new PortalCloseButton(app);
        // The template's {{CLASS_NAME}} and {{TEXT}} placeholders are filled in. Once a template
        // is set, the WebView is shown and the native close view is gone.
        button.setHtmlTemplate("<a class=\"{{CLASS_NAME}}\">{{TEXT}}</a>");
        button.setItemsVisibility(true, true);
        // With both items visible the timer wins: class "countdown" with text 5. With only the
        // cross mark visible the class is "crossmark" and the text is empty.
        button.setTimer(5);
        assertEquals(View.VISIBLE, button.closeButtonWebView.getVisibility());
        assertEquals(View.GONE, button.closeButtonView.getVisibility());
        assertEquals("<a class=\"countdown\">5</a>", html(button));
        button.setItemsVisibility(true, false);
        assertEquals("<a class=\"crossmark\"></a>", html(button));
    }

    private static String html(PortalCloseButton button) {
        // The last loaded data is Base64 text, decoded here with the default flags to compare it
        // as HTML.
        String data = shadowOf(button.closeButtonWebView).getLastLoadData().data;
        return new String(android.util.Base64.decode(data, android.util.Base64.DEFAULT));
    }
}
