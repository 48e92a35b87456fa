/*
 * Handles a single result for a setup fragment, chosen by kind, and returns Unit. Kind 0 expects a
 * String and passes it to DeviceActiveGuideFragment.openHelpPage. Any other kind expects a Boolean
 * and reports it as the location service state to FindTargetDevFragment's view model.
 */
package com.dratanex.iot.connect.ui.fragment.deviceSetup;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ResultCallback implements Function1 {
    public ResultCallback(BaseBleDeviceSetupFragment fragment, int kind){this.kind = kind; this.fragment = fragment;}

    @Override
    public final Object invoke(Object obj){
        switch(kind){
            case 0:
                DeviceActiveGuideFragment.openHelpPage((DeviceActiveGuideFragment) fragment, (String) obj);
                return Unit.INSTANCE;
            default:
                boolean enabled = ((Boolean) obj).booleanValue();
                FindTargetDevFragment frgmt = (FindTargetDevFragment) fragment;
                frgmt.getViewModel().onFindLocationServiceEnabledChanged(enabled);
                return Unit.INSTANCE;
        }
    }
    public final int kind;
    public final BaseBleDeviceSetupFragment fragment;
}
