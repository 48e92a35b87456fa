/*
 * Forwards a click, along with the held activity, to PersonalCenterActivityNew.dispatchClick5 when
 * kind is 0 and to dispatchClick1 otherwise.
 */
package com.dratanex.iot.connect.ui.user;

import android.view.View;

public final class PersonalCenterClickListener implements View.OnClickListener {

    public final int kind;

    public final PersonalCenterActivityNew activity;

    public PersonalCenterClickListener(PersonalCenterActivityNew personalCenterActivityNew, int i) {
        this.kind = i;
        this.activity = personalCenterActivityNew;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                PersonalCenterActivityNew.dispatchClick5(this.activity, view);
                break;
            // Every kind besides 0, negatives included, uses dispatchClick1.
            default:
                PersonalCenterActivityNew.dispatchClick1(this.activity, view);
                break;
        }
    }
}
