/*
 * Touch listener for ConnectUsActivity that posts activity action 1 through MainThreadPoster on a
 * press.
 */
package com.dratanex.iot.connect.ui.user;

import android.view.MotionEvent;
import android.view.View;

import com.dratanex.iot.connect.utils.MainThreadPoster;

public final class ConnectUsTouchListener implements View.OnTouchListener {
    public final ConnectUsActivity arg$0;

    public ConnectUsTouchListener(ConnectUsActivity connectUsActivity) {
        this.arg$0 = connectUsActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // A press that the view itself does not consume triggers the activity's action.
        if (motionEvent.getAction() == 0 && !view.onTouchEvent(motionEvent)) {
            // Action 0 is MotionEvent.ACTION_DOWN.
            MainThreadPoster.post(new ConnectUsActivityAction(this.arg$0, 1));
        }
        // Returning false leaves the event unconsumed, so the view's normal touch handling still
        // follows.
        return false;
    }
}
