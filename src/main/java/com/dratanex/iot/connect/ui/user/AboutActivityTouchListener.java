/*
 * Shows the About screen's share-log dialog, posted through MainThreadPoster, when a press reaches
 * a view that does not itself consume it.
 */
package com.dratanex.iot.connect.ui.user;

import android.view.MotionEvent;
import android.view.View;

import com.dratanex.iot.connect.utils.MainThreadPoster;

public final class AboutActivityTouchListener implements View.OnTouchListener {

    public final AboutActivity activity;

    public AboutActivityTouchListener(AboutActivity aboutActivity) {
        this.activity = aboutActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Action 0 is MotionEvent.ACTION_DOWN; the view handles the event first, and the dialog is
        // posted only if it declines.
        if (motionEvent.getAction() == 0 && !view.onTouchEvent(motionEvent)) {
            MainThreadPoster.post(this.activity::showShareLogDialog);
        }
        // Returning false leaves the event unconsumed.
        return false;
    }
}
