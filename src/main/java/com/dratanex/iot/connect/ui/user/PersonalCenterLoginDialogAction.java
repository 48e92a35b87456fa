package com.dratanex.iot.connect.ui.user;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;

import callbacks.NoArgFunction;

import com.dratanex.common.ext.CoroutineExtKt;
import com.dratanex.iot.connect.ui.dialog.BottomCommonDialog;

import kotlin.Unit;

/**
 * Starts PersonalCenterActivityNew$toLoginDialog$1$1 with the activity and dialog, then returns
 * Unit at once without waiting for it.
 */
public final class PersonalCenterLoginDialogAction implements NoArgFunction {

    public final PersonalCenterActivityNew activity;

    public final BottomCommonDialog dialog;

    public PersonalCenterLoginDialogAction(PersonalCenterActivityNew personalCenterActivityNew, BottomCommonDialog bottomCommonDialog) {
        this.activity = personalCenterActivityNew;
        this.dialog = bottomCommonDialog;
    }

    @Override
    public final Object invoke() {
        PersonalCenterActivityNew personalCenterActivityNew = this.activity;
        com.flyjingfish.android_aop_annotation.utils.CutProviderHolder clickCache = PersonalCenterActivityNew.lambda4ClickCache;
        // The work is bound to the activity's lifecycle, not to the dialog's.
        LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(personalCenterActivityNew);
        CoroutineExtKt.launchCoroutine(scope, null, null, new PersonalCenterActivityNew$toLoginDialog$1$1(personalCenterActivityNew, this.dialog, null), 3);
        return Unit.INSTANCE;
    }
}
