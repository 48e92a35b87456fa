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

    /** Shows the shared loading dialog without text. */
    public static void showLoading(FragmentManager fragmentManager) {
        show(fragmentManager, null, 2);
    }

    /**
     * Shows the shared loading dialog with text. The dialog is never cancelable: show() always
     * stores false, whatever cancelable says.
     */
    public static void showLoading(FragmentManager fragmentManager, String text, boolean cancelable) {
        show(fragmentManager, text, 0);
    }

    /** Dismisses the shared loading dialog, if one is showing. */
    public static void dismissLoading() {
        if (loadingDialogFragment != null) {
            loadingDialogFragment.dismissAllowingStateLoss();
            loadingDialogFragment = null;
        }
    }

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
        Fragment existing = fragmentManager.findFragmentByTag("ULoadingDialog");
        if (existing != null) {
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(existing);
            transaction.commitAllowingStateLoss();
        }

        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(0, dialog, "ULoadingDialog");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public Object invoke(Object target, Object[] args) {
        // args[0] must be a UCustomDialog and args[1] a View or the casts throw; the target is
        // ignored.
        ((UCustomDialog) args[0]).negativeClick((View) args[1]);
        return null;
    }
}
