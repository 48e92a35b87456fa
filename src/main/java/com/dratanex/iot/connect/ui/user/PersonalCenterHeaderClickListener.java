/*
 * Passes each click's view to the static PersonalCenterActivityNew.dispatchClick6, holding no
 * state of its own.
 */
package com.dratanex.iot.connect.ui.user;

import android.view.View;

public final class PersonalCenterHeaderClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        PersonalCenterActivityNew.dispatchClick6(view);
    }
}
