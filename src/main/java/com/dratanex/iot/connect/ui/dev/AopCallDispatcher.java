/*
 * Routes a call chosen by index to one of 29 screen, dialog and fragment methods through the AOP
 * library's AopMethodInvoker interface, so many click lambdas and lifecycle callbacks can share
 * one invoker class. The index fixed at construction picks the target. invoke unpacks the argument
 * array with casts that must match that target's signature, and it always returns null. The static
 * defaultTextStyle helper stands apart from the dispatch and builds a Compose text style from
 * resources.
 */
package com.dratanex.iot.connect.ui.dev;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.compose.runtime.Composer;

import com.dratanex.iot.connect.R;
import com.dratanex.iot.connect.ui.dev.bind.ScanDeviceActivity;
import com.dratanex.iot.connect.ui.dev.bind.ScanTargetDevFragment;
import com.dratanex.iot.connect.ui.dialog.AppUpgradeDialog;
import com.dratanex.iot.connect.ui.dialog.ChangeNameDialog;
import com.dratanex.iot.connect.ui.dialog.CommonEditNewDialog;
import com.dratanex.iot.connect.ui.dialog.DealDevDialog;
import com.dratanex.iot.connect.ui.dialog.MultipleChoiceAdapter;
import com.dratanex.iot.connect.ui.dialog.SelectBoxDialog;
import com.dratanex.iot.connect.ui.fragment.deviceSetup.BaseBleDeviceSetupFragment;
import com.dratanex.iot.connect.ui.fragment.deviceSetup.FindTargetDevFragment;
import com.dratanex.iot.connect.ui.user.AccountMergeWebActivity;
import com.dratanex.iot.connect.ui.user.CancelWithdrawActivity;
import com.dratanex.iot.connect.ui.user.ConnectUsActivity;
import com.dratanex.iot.connect.ui.user.FeedbackWebViewActivity;
import com.dratanex.iot.connect.ui.user.ForgotPasswordActivity;
import com.dratanex.iot.connect.ui.user.InformationProtectionActivity;
import com.dratanex.iot.connect.ui.user.LanguageSetActivity;
import com.dratanex.iot.connect.ui.user.LoginActivity;
import com.dratanex.iot.connect.ui.user.PermissionActivity;
import com.dratanex.iot.connect.ui.user.PersonalCenterActivityNew;
import com.dratanex.iot.connect.ui.user.RegisterActivity;
import com.dratanex.iot.connect.ui.user.UiHelpers;
import com.dratanex.iot.connect.ui.dialog.SelectableItem;
import app.proxy.ValueCasts;

import kotlin.jvm.functions.Function1;

import binding.ChoiceItemBinding;
import theme.AppFonts;

public final class AopCallDispatcher implements com.flyjingfish.android_aop_annotation.utils.AopMethodInvoker {
    /**
     * Fixed per instance, so each invoker object always reaches the same target method.
     */
    public final int callIndex;

    public AopCallDispatcher(int index) {
        this.callIndex = index;
    }

    /**
     * Lifecycle targets run on self and take their parameters from args. Static lambda targets
     * ignore self and expect their owner object in args[0]. A wrong type in either place throws
     * ClassCastException before the target runs.
     */
    @Override
    public Object invoke(Object self, Object[] args) {
        switch (callIndex) {
            // Two-argument click lambdas need the owner at args[0] and the clicked View at
            // args[1], so a shorter array fails with an index error.
            case 0: PB610DetailActivity.initView$lambda$6((PB610DetailActivity) args[0], (View) args[1]);
                break;
            case 1: PB610FactoryTestActivity.initView$lambda$1((PB610FactoryTestActivity) args[0], (View) args[1]);
                break;
            // onSaveInstanceState, onResume and similar overrides are called on self, so self must
            // be that activity instance.
            case 2: ((PB610ScreenSettingsActivity) self).onSaveInstanceState((Bundle) args[0]);
                break;
            case 3: ((PB610ScreenSettingsActivity) self).onResume();
                break;
            case 4: PB610SettingsActivity.setupClickListeners$lambda$0((PB610SettingsActivity) args[0], (View) args[1]);
                break;
            case 5: PB610SettingsActivity.setupClickListeners$lambda$4((PB610SettingsActivity) args[0], (View) args[1]);
                break;
            case 6: ScanDeviceActivity.initView$lambda$0((ScanDeviceActivity) args[0], (View) args[1]);
                break;
            case 7: ((ScanDeviceActivity) self).onResume();
                break;
            case 8: ScanTargetDevFragment.initView$lambda$1((ScanTargetDevFragment) args[0], (View) args[1]);
                break;
            case 9: AppUpgradeDialog.setupClicks$lambda$1((AppUpgradeDialog) args[0], (View) args[1]);
                break;
            case 10: ChangeNameDialog.onCreateView$lambda$1((ChangeNameDialog) args[0], (View) args[1]);
                break;
            case 11: CommonEditNewDialog.initView$lambda$2$0((CommonEditNewDialog) args[0], (View) args[1]);
                break;
            case 12: DealDevDialog.onViewCreated$lambda$3((DealDevDialog) args[0], (View) args[1]);
                break;
            // This adapter lambda takes five arguments: item, adapter, row binding, an int unboxed
            // through ValueCasts.toInt, and the View.
            case 13: MultipleChoiceAdapter._lambda$1$3((SelectableItem) args[0], (MultipleChoiceAdapter) args[1], (ChoiceItemBinding) args[2], ValueCasts.toInt(args[3]), (View) args[4]);
                break;
            case 14: SelectBoxDialog.initView$lambda$1((SelectBoxDialog) args[0], (View) args[1]);
                break;
            case 15: BaseBleDeviceSetupFragment.setWebHelpUrl$lambda$0((BaseBleDeviceSetupFragment) args[0], (Function1) args[1], (View) args[2]);
                break;
            case 16: FindTargetDevFragment.showBleOffView$lambda$0((FindTargetDevFragment) args[0], (View) args[1]);
                break;
            case 17: ((AccountMergeWebActivity) self).onCreate((Bundle) args[0]);
                break;
            case 18: ((CancelWithdrawActivity) self).onDestroy();
                break;
            case 19: ((ConnectUsActivity) self).onResume();
                break;
            // Both integer codes go through ValueCasts.toInt, because the Object array carries
            // them boxed.
            case 20: ((FeedbackWebViewActivity) self).onActivityResult(ValueCasts.toInt(args[0]), ValueCasts.toInt(args[1]), (Intent) args[2]);
                break;
            case 21: ForgotPasswordActivity.initListener$lambda$0((ForgotPasswordActivity) args[0], (View) args[1]);
                break;
            case 22: InformationProtectionActivity.initObserver$lambda$0((InformationProtectionActivity) args[0], (View) args[1]);
                break;
            case 23: ((LanguageSetActivity) self).onCreate((Bundle) args[0]);
                break;
            case 24: ((LoginActivity) self).onCreate((Bundle) args[0]);
                break;
            case 25: ((LoginActivity) self).onDestroy();
                break;
            case 26: PermissionActivity.initObserver$lambda$3((PermissionActivity) args[0], (View) args[1]);
                break;
            case 27: PersonalCenterActivityNew.initListener$lambda$5((PersonalCenterActivityNew) args[0], (View) args[1]);
                break;
            // Catches every index outside 0 to 27, including negative ones. An unexpected index
            // therefore runs RegisterActivity's listener instead of failing.
            default:
                RegisterActivity.initListener$lambda$3((RegisterActivity) args[0], (View) args[1]);
                break;
        }

        // Every target is void, so the caller gets null whatever branch ran.
        return null;
    }

    /**
     * Needs the caller's Composer to resolve the sp_14 dimension. It also passes
     * AppFonts.defaultFont and a text unit built from 22; the other constants go through
     * unchanged.
     */
    public static androidx.compose.ui.text.l0_2 defaultTextStyle(Composer composer) {
        return new androidx.compose.ui.text.l0_2(0, UiHelpers.dimensionResourceAsSize(composer, R.dimen.sp_14), AppFonts.defaultFont,
                0, 0, UiHelpers.intToTextUnit(22), 16646137);
    }
}
