/*
 * Portal fragment for a reCAPTCHA challenge that shows its WebView without a loading indicator.
 * Besides the base view model, it also creates a RecaptchaPortalViewModel keyed by the challenge
 * id from the Intent. That view model cancels the pending challenge when the fragment is finally
 * destroyed.
 */
package com.brivirex.sdk.portal;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.brivirex.sdk.internal.di.ActivityComponent;
import com.brivirex.sdk.internal.di.SdkComponent;

import java.util.Objects;

public final class RecaptchaPortalFragment extends PortalFragment {
    public static Fragment instantiate(Intent activityIntent) {
        final Fragment fragment = new RecaptchaPortalFragment();
        final Bundle fragmentArguments = new Bundle();
        fragmentArguments.putParcelable(ARGUMENT_ACTIVITY_INTENT, activityIntent);
        fragment.setArguments(fragmentArguments);
        return fragment;
    }

    @Override
    public boolean shouldUseLoadingIndicator() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first and builds the PortalFragmentViewModel and the back-press
        // callback.
        super.onCreate(savedInstanceState);

        final Intent activityIntent = requireActivityIntentArgument();

        final String challengeId = activityIntent.getStringExtra("recaptcha_challenge_id");
        // A missing challenge id throws NullPointerException, so the fragment cannot be created.
        Objects.requireNonNull(challengeId);

        RecaptchaPortalViewModel.Arguments arguments = new RecaptchaPortalViewModel.Arguments(challengeId);

        final ActivityComponent activityComponent = SdkComponent.getInstance(requireContext()).activityComponent;

        RecaptchaPortalViewModel.Factory factory
            = new RecaptchaPortalViewModel.Factory(arguments, activityComponent.recaptchaChallengeRegistry);

        // The result is unused. Obtaining the view model registers it in this fragment's
        // ViewModelStore, so its onCleared runs when that store is cleared.
        new ViewModelProvider(this, factory).get(RecaptchaPortalViewModel.class);
    }
}
