/*
 * Builds the SDK's diagnostic screen in two stages. startIfNeeded skips production unless
 * unregisterApplicationOnBackPress is set. It then checks whether the configured debugger
 * deep-link URI resolves to an activity in this app's own package, and hands that finding, inside
 * a ShowDebuggerAction, to a DebuggerLaunchCallback. onCreate reads one snapshot of SdkState plus
 * the callback-URL flag from the launching intent and fills the layout's text views, colouring
 * each value green or red from the system palette. A long press on the account id copies it, and
 * the close menu item finishes the activity.
 */
package com.brivirex.sdk.debugger;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.brivirex.sdk.AppConnectStatus;
import com.brivirex.sdk.BuildConfig;
import com.brivirex.sdk.CandlestickEnvironment;
import com.brivirex.sdk.R;
import com.brivirex.sdk.internal.reactive.SingleSource;
import com.brivirex.sdk.internal.debugger.DebuggerInfo;
import com.brivirex.sdk.internal.debugger.ShowDebuggerAction;
import com.brivirex.sdk.internal.model.SdkState;
import com.brivirex.sdk.internal.di.SdkComponent;
import com.brivirex.sdk.internal.debugger.DebuggerLaunchCallback;
import com.brivirex.sdk.internal.optional.SdkOptional;
import com.brivirex.sdk.internal.functions.StringValidator;
import com.brivirex.sdk.internal.config.DeeplinkConfig;
import com.brivirex.sdk.utils.StringUtils;

/** The SDK's debugger UI to diagnose issues related to correct SDK setup. */
public class DebuggerActivity extends AppCompatActivity {

  /**
   * Passed as the flags argument to queryIntentActivities, so no extra matching flags are
   * requested.
   */
  public static final int DEFAULT_FLAG = 0;

  /** Launches The SDK's debugger UI to diagnose issues related to correct SDK setup. */
  public static void startIfNeeded(
      Context context, SdkComponent sdkComponent, boolean unregisterApplicationOnBackPress) {

    // Don't start the debugger in the PRODUCTION environment unless
    // unregisterApplicationOnBackPress is set
    if (!unregisterApplicationOnBackPress
        && (sdkComponent.environment.get() == CandlestickEnvironment.PRODUCTION)) {
      // Example: in PRODUCTION with the flag false, the method returns here. In PRODUCTION with
      // the flag true, or in any other environment, the resolvability check continues.
      return;
    }

    DeeplinkConfig deeplinkConfig = sdkComponent.sdk.config.deeplinkConfig;

    DebuggerInfo debuggerInfo = new DebuggerInfo();

    // Check if the debugger URI resolves to an activity of this app
    Intent intent = new Intent(Intent.ACTION_VIEW, deeplinkConfig.debuggerUri);
    PackageManager packageManager = deeplinkConfig.context.getPackageManager();
    String packageName = deeplinkConfig.context.getPackageName();
    boolean resolvable = false;
    // Only a match whose package equals this app's counts, so another installed app that handles
    // the same URI leaves resolvable false. The loop stops at the first own-package match.
    for (ResolveInfo info : packageManager.queryIntentActivities(intent, DEFAULT_FLAG)) {
      if (packageName.equals(info.activityInfo.packageName)) {
        resolvable = true;
        break;
      }
    }
    debuggerInfo.resolvable = resolvable;
    // The callback is built from the caller's context, component and flag, and receives the action
    // carrying the resolvability result.
    SingleSource.just(new ShowDebuggerAction(debuggerInfo))
        .subscribe(
            new DebuggerLaunchCallback(context, sdkComponent, unregisterApplicationOnBackPress));
  }

  /**
   * Returns true only when the id passed StringUtils.isValidString and was copied, which as a
   * long-click result marks the press as consumed. Otherwise it returns false, nothing is copied
   * and the press stays unhandled.
   */
  public final boolean copyUserId(String accountId, View v) {
    if (StringUtils.isValidString(accountId)) {
      ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
      ClipData clip = ClipData.newPlainText("", accountId);
      clipboard.setPrimaryClip(clip);
      Toast.makeText(DebuggerActivity.this, R.string.debugger_user_id_copied, Toast.LENGTH_SHORT)
          .show();
      return true;
    }

    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.debugger);

    Intent intent = getIntent();
    if (intent == null) {
      throw new IllegalArgumentException("No intent specified");
    }
    // Defaults to false when the launching intent lacks the extra, which the screen then shows as
    // NO in red.
    boolean callbackUrlRegistered =
        intent.getBooleanExtra(DebuggerLaunchCallback.EXTRA_CALLBACK_URL_REGISTERED, false);
    // The state is read once here, so the screen shows values from the moment the activity was
    // created.
    SdkState state = SdkComponent.getInstance(this).sdk.state.getState();

    // state info
    // connection status
    TextView txtStateStatus = findViewById(R.id.txt_state_status);
    AppConnectStatus status = state.status;
    int statusLabelResId;
    // A null status would throw from this switch. Any status other than the three listed falls to
    // the error label.
    switch (status) {
      case NOT_INITIALIZED:
        statusLabelResId = R.string.app_connect_status_not_initialized;
        break;
      case DISCONNECTED:
        statusLabelResId = R.string.app_connect_status_disconnected;
        break;
      case CONNECTED:
        statusLabelResId = R.string.app_connect_status_connected;
        break;
      default:
        statusLabelResId = R.string.app_connect_status_error;
        break;
    }
    txtStateStatus.setText(getResources().getString(statusLabelResId));
    // Colours come from the system's framework resources rather than the app's, and only CONNECTED
    // is green.
    txtStateStatus.setTextColor(
        status == AppConnectStatus.CONNECTED
            ? ResourcesCompat.getColor(
                Resources.getSystem(), android.R.color.holo_green_dark, null)
            : ResourcesCompat.getColor(
                Resources.getSystem(), android.R.color.holo_red_light, null));

    TextView accountIdTxt = findViewById(R.id.txt_state_account_id);
    // accountId
    String accountId = state.accountId;
    // Trace: a null id gives an empty optional and shows N/A. A present id that fails
    // isValidString is replaced by SdkOptional.EMPTY and also shows N/A. Only a present, valid id
    // is shown as is.
    SdkOptional accountIdOptional = SdkOptional.ofNullable(accountId);
    StringValidator validator = value -> StringUtils.isValidString((String) value);
    // Show "N/A" unless the account id is a valid string
    accountIdTxt.setText(
        (CharSequence)
            (accountIdOptional.isPresent() && !validator.isValid(accountIdOptional.value)
                    ? SdkOptional.EMPTY
                    : accountIdOptional)
                .orElse("N/A"));
    // The colour checks the raw id with isValidString directly, independent of the optional chain
    // above.
    accountIdTxt.setTextColor(
        StringUtils.isValidString(accountId)
            ? ResourcesCompat.getColor(
                Resources.getSystem(), android.R.color.holo_green_dark, null)
            : ResourcesCompat.getColor(
                Resources.getSystem(), android.R.color.holo_red_light, null));

    // long press - copy user id to clipboard
    accountIdTxt.setOnLongClickListener(v -> copyUserId(accountId, v));

    // SDK version
    TextView txtStateSdkVersion = findViewById(R.id.txt_state_sdk_version);
    txtStateSdkVersion.setText(BuildConfig.SDK_VERSION_NAME);

    // app
    // callback URL registered
    TextView txtCallbackUrlRegistered = findViewById(R.id.txt_deeplink_callback_url_registered);
    txtCallbackUrlRegistered.setText(
        getResources().getString(callbackUrlRegistered ? R.string.yes : R.string.no).toUpperCase());
    txtCallbackUrlRegistered.setTextColor(
        callbackUrlRegistered
            ? ResourcesCompat.getColor(
                Resources.getSystem(), android.R.color.holo_green_dark, null)
            : ResourcesCompat.getColor(
                Resources.getSystem(), android.R.color.holo_red_light, null));

    TextView pkgName = findViewById(R.id.txt_package_name);
    // The label resource must contain one format placeholder, which is filled with the
    // application's package name.
    pkgName.setText(
        String.format(
            getResources().getString(R.string.debugger_package_name_label_with_value),
            getApplicationContext().getPackageName()));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu m) {
    getMenuInflater().inflate(R.menu.debugger_menu, m);

    // The debugger menu is inflated before the superclass call, and returning true lets the menu
    // be shown.
    super.onCreateOptionsMenu(m);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Selecting the close item finishes the activity. Every other item falls back to the default
    // handling.
    if (R.id.btn_close == item.getItemId()) {
      finish();
      return false; // don't do anything else...
    }
    return super.onOptionsItemSelected(item);
  }
}
