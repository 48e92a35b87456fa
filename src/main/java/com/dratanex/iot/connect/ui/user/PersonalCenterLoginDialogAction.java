package com.dratanex.iot.connect.ui.user;


import kotlin.jvm.functions.Function0;

import com.dratanex.iot.connect.ui.dialog.BottomCommonDialog;

import kotlin.Unit;

/**
 * Starts the activity's logoutThenDismiss with the dialog, then returns Unit at once without
 * waiting for it.
 */
public final class PersonalCenterLoginDialogAction implements Function0 {

    public final PersonalCenterActivityNew activity;

    public final BottomCommonDialog dialog;

    public PersonalCenterLoginDialogAction(PersonalCenterActivityNew personalCenterActivityNew, BottomCommonDialog bottomCommonDialog) {
        this.activity = personalCenterActivityNew;
        this.dialog = bottomCommonDialog;
    }

    @Override
    public final Object invoke() {
        // The work is bound to the activity's lifecycle, not to the dialog's.
        this.activity.logoutThenDismiss(this.dialog);
        return Unit.INSTANCE;
    }
}
