/*
 * Caps the custom dialog's list height in a one-shot pre-draw check: the listener unregisters
 * itself on its first call, then either lets the frame draw or shrinks the list and cancels that
 * frame.
 */
package com.dratanex.uikit.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;


/** Pre-draw listener that constrains the action sheet list height before the first draw. */
public final class DialogPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final UCustomDialog dialog;

    public DialogPreDrawListener(UCustomDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onPreDraw() {
        ViewTreeObserver vto = dialog.getBinding().listView.getViewTreeObserver();
        if (vto.isAlive()) {
            // Removing the listener first keeps the check to a single run, even when it returns
            // false and forces a relayout.
            vto.removeOnPreDrawListener(this);
        }

        // The limit is whatever getDialogWidth returns, and -1 means no cap; for example, a limit
        // of 600 with a list 900 high sets the height to 600 and returns false, so the frame is
        // skipped and redrawn.
        int maxHeight = dialog.getDialogWidth();
        if (maxHeight == -1) {
            return true;
        } else if (dialog.getBinding().listView.getHeight() <= maxHeight) {
            return true;
        } else {
            View listView = dialog.getBinding().listView;
            ViewGroup.LayoutParams lp = dialog.getBinding().listView.getLayoutParams();
            lp.height = maxHeight;
            listView.setLayoutParams(lp);
            dialog.getBinding().listView.requestLayout();
            return false;
        }
    }
}
