/*
 * Portal screen variant that inflates the auth layout, makes the portal WebView's background
 * transparent, and keeps its own reference to the view model it creates. It also binds the
 * close-button state on top of the base fragment's binding.
 */
package com.brivirex.sdk.portal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivirex.sdk.R;
import com.brivirex.sdk.internal.di.ActivityComponent;

public class FlowPortalFragment extends PortalFragment {

    public PortalFragmentViewModel flowViewModel;

    /**
     * Stores the activity Intent under the key that PortalFragment.onCreate reads back through
     * requireActivityIntentArgument. A fragment created without these arguments fails in onCreate.
     */
    public static Fragment instantiate(Intent activityIntent) {
        final Fragment fragment = new FlowPortalFragment();
        final Bundle fragmentArguments = new Bundle();
        fragmentArguments.putParcelable(ARGUMENT_ACTIVITY_INTENT, activityIntent);
        fragment.setArguments(fragmentArguments);
        return fragment;
    }

    @NonNull
    @Override
    public PortalFragmentViewModel createViewModel(@NonNull ActivityComponent activityComponent, @NonNull Intent activityIntent) {
        // The base onCreate assigns this same return value to viewModel, so flowViewModel and
        // viewModel refer to one instance.
        flowViewModel = super.createViewModel(activityComponent, activityIntent);
        return flowViewModel;
    }

    @NonNull
    @Override
    public Integer getViewLayoutResId() { return R.layout.fragment_portal_auth; }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView.setBackgroundColor(Color.TRANSPARENT);

        // This observes the same LiveData the base onViewCreated already observes, with identical
        // updates. The close button's setters return early when a value is unchanged, so the
        // second application does no extra redraw.
        flowViewModel.closeButtonStateLiveData.observe(getViewLifecycleOwner(), closeButtonState -> {
            final boolean isVisible = closeButtonState.crossMarkVisible || closeButtonState.timerVisible;
            closeButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            closeButton.setItemsVisibility(closeButtonState.crossMarkVisible, closeButtonState.timerVisible);
            closeButton.setTimer(closeButtonState.timer);
        });
    }
}
