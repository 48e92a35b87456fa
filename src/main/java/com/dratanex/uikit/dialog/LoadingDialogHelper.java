package com.dratanex.uikit.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/** Shared loading dialog helper; also dispatches a woven button click of {@link UCustomDialog}. */
public final class LoadingDialogHelper implements com.flyjingfish.android_aop_annotation.utils.AopMethodInvoker {
    /**
     * Single shared instance; show() either updates it in place or dismisses and replaces it.
     */
    public static LoadingDialog loadingDialogFragment;

    /** Shows or updates the shared loading dialog. */
    public static void show(FragmentManager fragmentManager, String text, int mask) {
        // When bit 2 of the mask is set, any passed text is dropped and an empty string is used
        // instead.
        if ((mask & 2) != 0) {
            text = "";
        }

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

            // Reuse ends here only if the live dialog accepted the text; otherwise it is dismissed
            // and replaced below.
            if (dialog.setLoadingText(text)) {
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
        Fragment existing = fragmentManager.F("ULoadingDialog");
        if (existing != null) {
            androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
            transaction.f(existing);
            transaction.l();
        }

        androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
        transaction.e(0, dialog, "ULoadingDialog", 1);
        transaction.l();
    }

    @Override
    public Object invoke(Object target, Object[] args) {
        // args[0] must be a UCustomDialog and args[1] a View or the casts throw; the target is
        // ignored.
        UCustomDialog.configureButtons$lambda$7((UCustomDialog) args[0],
                (View) args[1]);
        return null;
    }
}
