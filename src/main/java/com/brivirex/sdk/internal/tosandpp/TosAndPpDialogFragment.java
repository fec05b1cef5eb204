package com.brivirex.sdk.internal.tosandpp;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivirex.sdk.R;
import com.brivirex.sdk.internal.di.SdkComponent;

/**
 * Asks the user to agree to the terms of service and the privacy policy; agreeing sets the
 * fragment result AGREED.
 */
public class TosAndPpDialogFragment extends DialogFragment {
    public static final String AGREED = "com.brivirex.sdk.internal.tosandpp.TosAndPpDialogFragment.AGREED";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SdkComponent sdk = SdkComponent.getInstance(requireContext());
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.tos_and_pp_title)
                .setMessage(getString(R.string.tos_and_pp_message, link(sdk.configuration.getTermsOfServiceUrl()),
                        link(sdk.configuration.getPrivacyPolicyUrl())))
                .setPositiveButton(R.string.tos_and_pp_agree,
                        (dialog, which) -> getParentFragmentManager().setFragmentResult(AGREED, new Bundle()))
                .create();
    }

    /** A link the configuration leaves out is not named. */
    private static String link(String url) {
        return url == null ? "" : " (" + url + ")";
    }
}
