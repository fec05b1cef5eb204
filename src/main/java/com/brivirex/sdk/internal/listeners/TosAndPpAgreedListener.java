package com.brivirex.sdk.internal.listeners;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentResultListener;

import com.brivirex.sdk.activities.CandlestickSdkActivity;

/**
 * The user agreed in the terms dialog: the SDK activity's waiting portal may start.
 */
public class TosAndPpAgreedListener implements FragmentResultListener {
    public final CandlestickSdkActivity activity;

    public TosAndPpAgreedListener(CandlestickSdkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        activity.viewModel.userAgreedWithTosAndPp();
    }
}
