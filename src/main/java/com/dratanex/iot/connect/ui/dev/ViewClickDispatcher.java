/*
 * Sends a click to one of three targets, chosen by id. Id 0 runs a stored Function0, id 1 calls
 * back on the detail activity, and any other id calls the settings item handler.
 */
package com.dratanex.iot.connect.ui.dev;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ViewClickDispatcher implements View.OnClickListener {
    public final int id;
    /**
     * The target is typed as Object because each id casts it to a different type. The caller must
     * pair the target with the matching id.
     */
    public final Object target;

    public ViewClickDispatcher(Object obj, int id) {
        this.id = id;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.id) {
            case 0:
                ((Function0) this.target).invoke();
                return;
            case 1:
                ((PB610DetailActivity) this.target).onBackClick(view);
                return;
            default:
                ((PB610SettingsActivity) this.target).onSettingsItemClick(view);
                return;
        }
    }
}
