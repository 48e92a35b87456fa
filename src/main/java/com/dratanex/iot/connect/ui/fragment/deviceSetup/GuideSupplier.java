/*
 * Advances a setup flow by one step when invoked and returns Unit. Kind 0 calls nextGuideStep on a
 * DeviceActiveGuideAllInOneFragment's view model, and any other kind calls nextSetupStep on a
 * DeviceSetupTipFragment's. The fragment must be the class its kind casts to.
 */
package com.dratanex.iot.connect.ui.fragment.deviceSetup;

import kotlin.jvm.functions.Function0;

/**
 * 按 kind 分派到引导或设置提示页的下一步
 */
public final class GuideSupplier implements Function0 {
    public GuideSupplier(BaseBleDeviceSetupFragment fragment, int kind){this.kind = kind; this.fragment = fragment;}

    @Override
    public final Object invoke(){
        switch(kind){
            case 0:
                ((DeviceActiveGuideAllInOneFragment) fragment).getViewModel().nextGuideStep();
                return kotlin.Unit.INSTANCE;
            default:
                ((DeviceSetupTipFragment) fragment).getViewModel().nextSetupStep();
                return kotlin.Unit.INSTANCE;
        }
    }
    public final int kind;
    public final BaseBleDeviceSetupFragment fragment;
}
