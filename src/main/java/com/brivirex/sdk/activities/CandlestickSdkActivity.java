/*
 * Hosts the SDK's screens in a single activity. onCreate builds a view model from launch-intent
 * extras and SDK dependencies, then passes the first intent to handleIntent. handleIntent reads
 * the command extra and asks the view model to show a portal or a reCAPTCHA challenge. The view
 * model answers through an event bus. handleEvent turns each event into a fragment transaction, a
 * Custom Tab launch, a terms dialog or finishing the activity. Portal fragments report a dismissal
 * as a fragment result, and onDismissPortalResult hands it back to the view model.
 */
package com.brivirex.sdk.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.brivirex.sdk.R;
import com.brivirex.sdk.internal.di.ActivityComponent;
import com.brivirex.sdk.internal.di.SdkComponent;
import com.brivirex.sdk.internal.listeners.TosAndPpAgreedListener;
import com.brivirex.sdk.internal.portal.PortalType;
import com.brivirex.sdk.internal.tosandpp.TosAndPpDialogFragment;
import com.brivirex.sdk.portal.FlowPortalFragment;
import com.brivirex.sdk.portal.PortalFragment;
import com.brivirex.sdk.portal.RecaptchaPortalFragment;
import com.brivirex.sdk.utils.Logger;

import java.io.Serializable;
import java.util.Objects;

/**
 * The activity that hosts SDK's UI (e.g. the portal page).
 */
public class CandlestickSdkActivity extends AppCompatActivity {

  /** Optional Extra. The requested orientation of the activity. Integer */
  public static final String EXTRA_ORIENTATION = "com.brivirex.sdk.activities.CandlestickSdkActivity.EXTRA_ORIENTATION";
  /** The offer ID. String */
  public static final String EXTRA_OFFER_ID = "com.brivirex.sdk.activities.CandlestickSdkActivity.EXTRA_OFFER_ID";
  /** The command to execute. */
  public static final String EXTRA_COMMAND = "com.brivirex.sdk.activities.CandlestickSdkActivity.EXTRA_COMMAND";
  /** The path to load portal on. String */
  public static final String EXTRA_PATH = "com.brivirex.sdk.activities.CandlestickSdkActivity.PATH";
  /** The query string to load portal on. String */
  public static final String EXTRA_QUERY = "com.brivirex.sdk.activities.CandlestickSdkActivity.QUERY";
  /** Required Extra for {@link #COMMAND_SHOW_PORTAL}. The portal type. */
  public static final String EXTRA_PORTAL_TYPE = "com.brivirex.sdk.activities.CandlestickSdkActivity.EXTRA_PORTAL_TYPE";
  /** The portal deeplink path. String */
  public static final String EXTRA_PORTAL_DEEPLINK_PATH = "com.brivirex.sdk.activities.CandlestickSdkActivity.EXTRA_PORTAL_DEEPLINK_PATH";
  /** The portal deeplink query. String */
  public static final String EXTRA_PORTAL_DEEPLINK_QUERY = "com.brivirex.sdk.activities.CandlestickSdkActivity.EXTRA_PORTAL_DEEPLINK_QUERY";
  /** The initial deeplink. Uri */
  public static final String EXTRA_INITIAL_DEEPLINK = "com.brivirex.sdk.activities.CandlestickSdkActivity.EXTRA_INITIAL_DEEPLINK";
  /** The remote location name. String */
  public static final String EXTRA_REMOTE_LOCATION_NAME = "com.brivirex.sdk.activities.CandlestickSdkActivity.EXTRA_REMOTE_LOCATION_NAME";
  /** The remote location url. Uri */
  public static final String EXTRA_REMOTE_LOCATION_URI = "com.brivirex.sdk.activities.CandlestickSdkActivity.EXTRA_REMOTE_LOCATION_URI";
  /**
   * Optional Extra. Force using remote portal allowed. If this is set, its
   * value is passed instead of leaving the flag unset.
   * Boolean
   */
  public static final String EXTRA_IS_REMOTE_PORTAL_ALLOWED_FORCE = "com.brivirex.sdk.activities.CandlestickSdkActivity.EXTRA_IS_REMOTE_PORTAL_ALLOWED_FORCE";
  /**
   * Optional Extra. Force using embedded portal fallback enabled. If this is
   * set, its value is passed instead of leaving the flag unset.
   * Boolean
   */
  public static final String EXTRA_IS_EMBEDDED_PORTAL_FALLBACK_ENABLED_FORCE = "com.brivirex.sdk.activities.CandlestickSdkActivity.EXTRA_IS_EMBEDDED_PORTAL_FALLBACK_ENABLED_FORCE";
  /**
   * The name of the trigger which triggered showing the portal.
   *
   * String
   */
  public static final String EXTRA_TRIGGER_NAME = "com.brivirex.sdk.activities.CandlestickSdkActivity.EXTRA_TRIGGER_NAME";
  /**
   * The original offer deeplink.
   *
   * Uri
   */
  public static final String EXTRA_ORIGINAL_OFFER_DEEPLINK_URI = "com.brivirex.sdk.activities.CandlestickSdkActivity.EXTRA_ORIGINAL_OFFER_DEEPLINK_URI";
  /**
   * Required Extra for {@link #COMMAND_SHOW_RECAPTCHA}. The ID of the recaptcha challenge to show
   *
   * String
   */
  public static final String EXTRA_RECAPTCHA_CHALLENGE_ID = "com.brivirex.sdk.activities.CandlestickSdkActivity.EXTRA_RECAPTCHA_CHALLENGE_ID";

  /** Value for {@link #EXTRA_COMMAND} for showing a portal. */
  public static final String COMMAND_SHOW_PORTAL = "show-portal";
  /** Value for {@link #EXTRA_COMMAND} for showing a reCAPTCHA challenge. */
  public static final String COMMAND_SHOW_RECAPTCHA = "show-recaptcha";

  /**
   * Assigned in onCreate before handleIntent runs; handleIntent, handleEvent's callers and
   * onDismissPortalResult all call into it, so none of them work before onCreate.
   */
  public CandlestickSdkActivityViewModel viewModel;
  /**
   * Taken from the activity component at the start of onCreate; handleEvent still checks it for
   * null before logging.
   */
  public Logger logger;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    // The component is read before super.onCreate so that the logger and dependencies are
    // available for everything that follows.
    ActivityComponent activityComponent = SdkComponent.getInstance(this).activityComponent;
    logger = activityComponent.logger;

    Intent intent = getIntent();

    // Orientation is applied only when the extra is present, and before super.onCreate and
    // setContentView; the UNSPECIFIED default is needed by getIntExtra but only used if the extra
    // holds a non-integer value.
    if (intent.hasExtra(EXTRA_ORIENTATION)) {
      setRequestedOrientation(intent.getIntExtra(EXTRA_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
    }

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_candlestick_sdk);

    String offerId = intent.getStringExtra(EXTRA_OFFER_ID);
    Uri originalOfferDeeplinkUri = intent.getParcelableExtra(EXTRA_ORIGINAL_OFFER_DEEPLINK_URI);
    // Arguments come from the launching intent only; intents delivered later through onNewIntent
    // do not rebuild them.
    CandlestickSdkActivityViewModel.Arguments arguments = new CandlestickSdkActivityViewModel.Arguments(
        offerId,
        originalOfferDeeplinkUri,
        intent.getParcelableExtra(EXTRA_INITIAL_DEEPLINK)
    );

    CandlestickSdkActivityViewModel.Dependencies dependencies = new CandlestickSdkActivityViewModel.Dependencies(
        activityComponent.logger,
        activityComponent.configRepository,
        activityComponent.userSessionManager,
        activityComponent.stateProvider,
        activityComponent.urlConfig,
        activityComponent.flowManager,
        activityComponent.flowLifecycle,
        activityComponent.portalEventHandler,
        activityComponent.listenerRegistry,
        activityComponent.sdkPreferences,
        activityComponent.flowRouter,
        activityComponent.sourceHolder,
        activityComponent.requestFactory,
        activityComponent.portalLauncher
    );

    CandlestickSdkActivityViewModel.Factory viewModelFactory =
        new CandlestickSdkActivityViewModel.Factory(arguments, dependencies);

    // ViewModelProvider returns the existing instance when the activity is recreated, so the
    // factory, and the arguments captured in it, only take effect the first time.
    viewModel = new ViewModelProvider(this, viewModelFactory)
        .get(CandlestickSdkActivityViewModel.class);

    // A non-null savedInstanceState means the activity is being recreated and its fragments are
    // restored by the fragment manager, so the command is not replayed a second time.
    if (savedInstanceState == null) {
      handleIntent(intent);
    }

    // Events are delivered to handleEvent with this activity's lifecycle as the owner.
    viewModel.eventBus.observe(
        this.getLifecycle(),
        this::handleEvent
    );

    // Portal fragments post their dismissal under REQUEST_KEY_DISMISS; results are delivered to
    // onDismissPortalResult while this activity's lifecycle is at least started.
    getSupportFragmentManager().setFragmentResultListener(
        PortalFragment.REQUEST_KEY_DISMISS,
        this,
        this::onDismissPortalResult
    );
  }

  @Override
  public void onNewIntent(@NonNull Intent intent) {
    super.onNewIntent(intent);
    handleIntent(intent);
  }

  /**
   * Dispatches on the concrete event class; an event matching none of the branches is ignored.
   */
  public final void handleEvent(CandlestickSdkActivityViewModel.Event event) {
    if (event instanceof CandlestickSdkActivityViewModel.Event.NavigateToFlowPortal) {
      CandlestickSdkActivityViewModel.Event.NavigateToFlowPortal navigateToFlowPortal =
          (CandlestickSdkActivityViewModel.Event.NavigateToFlowPortal) event;

      // replace swaps out whatever the container holds and adds no back stack entry, so the flow
      // portal becomes the base content.
      Fragment fragment = FlowPortalFragment.instantiate(navigateToFlowPortal.intent);
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.fragmentContainer, fragment).commit();
    } else if (event  instanceof CandlestickSdkActivityViewModel.Event.PresentCustomTabs) {
      CandlestickSdkActivityViewModel.Event.PresentCustomTabs presentCustomTabs =
          (CandlestickSdkActivityViewModel.Event.PresentCustomTabs) event;

      Uri uri = presentCustomTabs.uri;

      // Builds a Custom Tab with sharing turned off and the URL bar kept visible while scrolling.
      CustomTabsIntent intent = new CustomTabsIntent.Builder()
          .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
          .setUrlBarHidingEnabled(false)
          .build();

      // Keeps the tab's activity out of the recent-apps list.
      intent.intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      intent.intent.setData(uri);

      // Any failure, for example no app able to handle the URI, is logged and swallowed so that
      // the SDK activity stays open.
      try {
        startActivity(intent.intent);
      } catch (Throwable e) {
        if (logger != null) {
          logger.e("CandlestickSdkActivity", "Failed to start CustomTabs activity.", e);
        }
      }
    } else if (event instanceof CandlestickSdkActivityViewModel.Event.Dismiss) {
      finish();
    } else if (event instanceof CandlestickSdkActivityViewModel.Event.NavigateToRecaptcha) {
      CandlestickSdkActivityViewModel.Event.NavigateToRecaptcha navigateToRecaptchaEvent =
          (CandlestickSdkActivityViewModel.Event.NavigateToRecaptcha) event;

      // add puts the reCAPTCHA fragment on top of the current content instead of replacing it, so
      // the portal underneath survives.
      Fragment fragment = RecaptchaPortalFragment.instantiate(navigateToRecaptchaEvent.intent);
      FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction()
          .add(
              R.id.fragmentContainer,
              fragment
          );

      // With a back stack entry, back navigation or a DismissPortal event pops only the reCAPTCHA;
      // without one, a later DismissPortal finishes the whole activity.
      if (navigateToRecaptchaEvent.addToBackStack) {
        fragmentTransaction.addToBackStack(null)
            .commit();
      } else {
        fragmentTransaction.commit();
      }
    } else if (event instanceof CandlestickSdkActivityViewModel.Event.ShowTosAndPpDialog) {
      DialogFragment fragment = new TosAndPpDialogFragment();
      // The dialog cannot be cancelled, so the user must respond through its own controls.
      fragment.setCancelable(false);
      fragment.show(getSupportFragmentManager(), TosAndPpDialogFragment.class.getSimpleName());
      // Registering again for the AGREED key replaces any listener set by an earlier
      // ShowTosAndPpDialog event.
      getSupportFragmentManager().setFragmentResultListener(
          TosAndPpDialogFragment.AGREED,
          this,
          new TosAndPpAgreedListener(this)
      );
    } else if (event instanceof CandlestickSdkActivityViewModel.Event.DismissPortal) {
      CandlestickSdkActivityViewModel.Event.DismissPortal dismissPortalEvent =
          (CandlestickSdkActivityViewModel.Event.DismissPortal) event;

      FragmentManager fragmentManager = getSupportFragmentManager();
      // Pending transactions are run first so that an entry committed just before is counted;
      // otherwise the count could read 0 and the activity would finish instead of popping. For
      // example, one reCAPTCHA entry gives a count of 1, the pop reveals the portal, and with 0
      // entries the activity closes.
      fragmentManager.executePendingTransactions();
      if (fragmentManager.getBackStackEntryCount() > 0) {
        fragmentManager.popBackStack();
      } else {
        finish();
      }
    }
  }

  /**
   * The result must carry a PortalType under FRAGMENT_RESULT_KEY_PORTAL_TYPE. A missing value
   * throws NullPointerException and any other type throws ClassCastException before the view model
   * is reached.
   */
  public final void onDismissPortalResult(String key, Bundle result) {
    Serializable serializablePortalType = result.getSerializable(
        PortalFragment.FRAGMENT_RESULT_KEY_PORTAL_TYPE
    );
    Objects.requireNonNull(serializablePortalType);
    PortalType portalType = (PortalType) serializablePortalType;

    viewModel.dismissPortal(portalType);
  }

  public final void handleIntent(Intent intent) {
    // A missing command extra gives null, which matches neither constant, so that intent is
    // ignored.
    String command = intent.getStringExtra(EXTRA_COMMAND);

    if (COMMAND_SHOW_PORTAL.equals(command)) {
      // These force flags are tri-state: null means the extra was absent, so nothing is forced. If
      // the extra exists but is not a boolean, getBooleanExtra returns the default true.
      Boolean isEmbeddedPortalFallbackEnabledForce;

      if (intent.hasExtra(EXTRA_IS_EMBEDDED_PORTAL_FALLBACK_ENABLED_FORCE)) {
        isEmbeddedPortalFallbackEnabledForce = intent.getBooleanExtra(
            EXTRA_IS_EMBEDDED_PORTAL_FALLBACK_ENABLED_FORCE, true
        );
      } else {
        isEmbeddedPortalFallbackEnabledForce = null;
      }

      Boolean isRemoteAllowedForce;

      if (intent.hasExtra(EXTRA_IS_REMOTE_PORTAL_ALLOWED_FORCE)) {
        isRemoteAllowedForce = intent.getBooleanExtra(
            EXTRA_IS_REMOTE_PORTAL_ALLOWED_FORCE, true
        );
      } else {
        isRemoteAllowedForce = null;
      }

      // The portal type is required for this command; a missing extra throws before the view model
      // is called.
      Serializable portalTypeSerializable = intent.getSerializableExtra(EXTRA_PORTAL_TYPE);
      Objects.requireNonNull(portalTypeSerializable);

      PortalType portalType = (PortalType) portalTypeSerializable;

      String initialDeepLinkPath = intent.getStringExtra(EXTRA_PORTAL_DEEPLINK_PATH);

      String initialDeepLinkQuery = intent.getStringExtra(EXTRA_PORTAL_DEEPLINK_QUERY);

      String path = intent.getStringExtra(EXTRA_PATH);

      String query = intent.getStringExtra(EXTRA_QUERY);

      String remoteLocationName = intent.getStringExtra(EXTRA_REMOTE_LOCATION_NAME);

      Uri remoteLocationUri = intent.getParcelableExtra(EXTRA_REMOTE_LOCATION_URI);

      String triggerName = intent.getStringExtra(EXTRA_TRIGGER_NAME);

      // Read from the intent being handled, which can differ from the launch intent whose deeplink
      // went into the view model's arguments.
      Uri deeplink = intent.getParcelableExtra(EXTRA_INITIAL_DEEPLINK);

      viewModel.showPortal(
          portalType,
          path,
          query,
          remoteLocationName,
          remoteLocationUri,
          triggerName,
          isEmbeddedPortalFallbackEnabledForce,
          isRemoteAllowedForce,
          initialDeepLinkPath,
          initialDeepLinkQuery,
          deeplink
      );
    } else if (COMMAND_SHOW_RECAPTCHA.equals(command)) {
      // The challenge ID is required; a missing extra throws NullPointerException before
      // navigation starts.
      String recaptchaChallengeId = intent.getStringExtra(EXTRA_RECAPTCHA_CHALLENGE_ID);
      Objects.requireNonNull(recaptchaChallengeId);
      viewModel.navigateToRecaptcha(recaptchaChallengeId, false);
    }
  }
}
