package com.dratanex.uikit.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/** Shared loading dialog helper. */
public final class LoadingDialogHelper {
    /**
     * Single shared instance; show() either updates it in place or dismisses and replaces it.
     */
    public static LoadingDialog loadingDialogFragment;

    /** Shows or updates the shared loading dialog without text. */
    public static void showLoading(FragmentManager fragmentManager) {
        showLoading(fragmentManager, "");
    }

    /** Shows or updates the shared loading dialog. */
    public static void showLoading(FragmentManager fragmentManager, String text) {
        LoadingDialog dialog = loadingDialogFragment;
        if (dialog != null) {
            Bundle args = dialog.getArguments();
            if (args == null) {
                args = new Bundle();
            }
            args.putCharSequence("arg_loading_text", text);
            args.putInt("arg_loading_text_res", 0);
            args.putBoolean("arg_cancelable", false);
            dialog.setArguments(args);

            // Only an added fragment has a platform dialog to update; the arguments set above
            // cover a later re-creation.
            if (dialog.isAdded()) {
                Dialog platformDialog = dialog.getDialog();
                if (platformDialog != null) {
                    platformDialog.setCancelable(false);
                }
                platformDialog = dialog.getDialog();
                if (platformDialog != null) {
                    platformDialog.setCanceledOnTouchOutside(false);
                }
            }

            // Reuse ends here if the dialog is still waiting to be added (its arguments carry the
            // text; dismissing it now would do nothing) or the live dialog accepted the text;
            // otherwise it is dismissed and replaced below.
            if (!dialog.isAdded() || dialog.setLoadingText(text)) {
                return;
            }
        }

        if (loadingDialogFragment != null) {
            loadingDialogFragment.dismissAllowingStateLoss();
        }

        dialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putCharSequence("arg_loading_text", text);
        args.putBoolean("arg_cancelable", false);
        dialog.setArguments(args);
        loadingDialogFragment = dialog;

        // A fragment already registered under the same tag gets its own transaction before the new
        // dialog is committed with that tag.
        Fragment existing = fragmentManager.findFragmentByTag("ULoadingDialog");
        if (existing != null) {
            fragmentManager.beginTransaction().remove(existing).commitAllowingStateLoss();
        }

        fragmentManager.beginTransaction().add(dialog, "ULoadingDialog").commitAllowingStateLoss();
    }

    /** Closes the shared loading dialog, if one is shown. */
    public static void dismissLoading() {
        LoadingDialog dialog = loadingDialogFragment;
        loadingDialogFragment = null;
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }
}
