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

/**
 * Each instance is bound to one call index at construction, and invoke routes every call to that
 * single target method.
 */
public final class AopCallDispatcher implements com.flyjingfish.android_aop_annotation.utils.d_2 {
    public final int callIndex;

    public AopCallDispatcher(int index) {
        this.callIndex = index;
    }

    /**
     * Static listener bodies take their owner as args[0]. Lifecycle overrides run on self, with
     * args holding only the original parameters. Argument positions and types must match each case
     * exactly, or the cast throws ClassCastException. Any result from the target is dropped, so
     * this always returns null.
     */
    @Override
    public Object invoke(Object self, Object[] args) {
        switch (callIndex) {
            case 0: PB610DetailActivity.initView$lambda$6$$ed14f6ff0eb2bca456b3b62e6bc7b68d$$AndroidAOP((PB610DetailActivity) args[0], (View) args[1]);
                break;
            case 1: PB610FactoryTestActivity.initView$lambda$1$$6902a7bb4cd44fa3b77ffc59542a79ad$$AndroidAOP((PB610FactoryTestActivity) args[0], (View) args[1]);
                break;
            case 2: ((PB610ScreenSettingsActivity) self).onSaveInstanceState$$8c90e2ca87e823555455bc723160254c$$AndroidAOP((Bundle) args[0]);
                break;
            case 3: ((PB610ScreenSettingsActivity) self).onResume$$1ef0229b47ded1b50e03cb30e4039732$$AndroidAOP();
                break;
            case 4: PB610SettingsActivity.setupClickListeners$lambda$0$$28a5dd9349fec9629a534e2c2f440f0b$$AndroidAOP((PB610SettingsActivity) args[0], (View) args[1]);
                break;
            case 5: PB610SettingsActivity.setupClickListeners$lambda$4$$28a5dd9349fec9629a534e2c2f440f0b$$AndroidAOP((PB610SettingsActivity) args[0], (View) args[1]);
                break;
            case 6: ScanDeviceActivity.initView$lambda$0$$bcea3df797e0c5ff48ad6631c031b02e$$AndroidAOP((ScanDeviceActivity) args[0], (View) args[1]);
                break;
            case 7: ((ScanDeviceActivity) self).onResume$$8b7ad450f7826fe824cbdfb9aea2618d$$AndroidAOP();
                break;
            case 8: ScanTargetDevFragment.initView$lambda$1$$90809a4d92785887450041a1ef4fb765$$AndroidAOP((ScanTargetDevFragment) args[0], (View) args[1]);
                break;
            case 9: AppUpgradeDialog.setupClicks$lambda$1$$be02d1492247132d4510e2fed61a3438$$AndroidAOP((AppUpgradeDialog) args[0], (View) args[1]);
                break;
            case 10: ChangeNameDialog.onCreateView$lambda$1$$2584aec2cce2766c684cd9765511354e$$AndroidAOP((ChangeNameDialog) args[0], (View) args[1]);
                break;
            case 11: CommonEditNewDialog.initView$lambda$2$0$$563bf69001f5168f22474b5cdd5a2d99$$AndroidAOP((CommonEditNewDialog) args[0], (View) args[1]);
                break;
            case 12: DealDevDialog.onViewCreated$lambda$3$$51d17480ff9c03824b0297336286ef0a$$AndroidAOP((DealDevDialog) args[0], (View) args[1]);
                break;
            // Boxed int arguments at args[3] are unboxed through ValueCasts.toInt rather than a
            // direct cast.
            case 13: MultipleChoiceAdapter._lambda$1$3$$fb25e54258ff2dd55d31d7f5ef0371da$$AndroidAOP((SelectableItem) args[0], (MultipleChoiceAdapter) args[1], (ChoiceItemBinding) args[2], ValueCasts.toInt(args[3]), (View) args[4]);
                break;
            case 14: SelectBoxDialog.initView$lambda$1$$90d132a71c2da5d4d2f12c3a0e4d0ab1$$AndroidAOP((SelectBoxDialog) args[0], (View) args[1]);
                break;
            case 15: BaseBleDeviceSetupFragment.setWebHelpUrl$lambda$0$$a6176435683e4c2423f7b559e01d1f94$$AndroidAOP((BaseBleDeviceSetupFragment) args[0], (Function1) args[1], (View) args[2]);
                break;
            case 16: FindTargetDevFragment.showBleOffView$lambda$0$$63d54f43712c80304c42e282bd99d256$$AndroidAOP((FindTargetDevFragment) args[0], (View) args[1]);
                break;
            case 17: ((AccountMergeWebActivity) self).onCreate$$cd13a7a063db0f482453ff66206842a3$$AndroidAOP((Bundle) args[0]);
                break;
            case 18: ((CancelWithdrawActivity) self).onDestroy$$752d98a61a71547d19e4070b1ffa0ad4$$AndroidAOP();
                break;
            case 19: ((ConnectUsActivity) self).onResume$$26b27474a2ab27b27fb702e106c99b73$$AndroidAOP();
                break;
            // Both request and result codes arrive boxed and are unboxed before the call.
            case 20: ((FeedbackWebViewActivity) self).onActivityResult$$01d6f4776d03df5b79ea7c365bc3d267$$AndroidAOP(ValueCasts.toInt(args[0]), ValueCasts.toInt(args[1]), (Intent) args[2]);
                break;
            case 21: ForgotPasswordActivity.initListener$lambda$0$$883f2213e9fab63c160f4b51269351d5$$AndroidAOP((ForgotPasswordActivity) args[0], (View) args[1]);
                break;
            case 22: InformationProtectionActivity.initObserver$lambda$0$$3ec1c6a7cfa766caefe3d42e71f11c12$$AndroidAOP((InformationProtectionActivity) args[0], (View) args[1]);
                break;
            case 23: ((LanguageSetActivity) self).onCreate$$8bf0b9f117929ee6d5d1acfb0ebf6716$$AndroidAOP((Bundle) args[0]);
                break;
            case 24: ((LoginActivity) self).onCreate$$8a260efbd54302a8322591a52ed162b6$$AndroidAOP((Bundle) args[0]);
                break;
            case 25: ((LoginActivity) self).onDestroy$$ef268d4a31fdbf50820a6df65a3ce769$$AndroidAOP();
                break;
            case 26: PermissionActivity.initObserver$lambda$3$$1a7fbabcb2bc792864de7dde78d47a0c$$AndroidAOP((PermissionActivity) args[0], (View) args[1]);
                break;
            case 27: PersonalCenterActivityNew.initListener$lambda$5$$0349322c8d69a09ee3341d9afb84daa1$$AndroidAOP((PersonalCenterActivityNew) args[0], (View) args[1]);
                break;
            // Any index outside 0 to 27, negative ones included, lands here and runs the
            // RegisterActivity listener. A new target needs its own case above this one.
            default:
                RegisterActivity.initListener$lambda$3$$35370bc6a5be3e07e1d8c75603b498c9$$AndroidAOP((RegisterActivity) args[0], (View) args[1]);
                break;
        }

        return null;
    }

    /**
     * Text size comes from the sp_14 dimension and the font from AppFonts.defaultFont. The value
     * 22 passes through intToTextUnit. The other numeric arguments go to the constructor
     * unchanged.
     */
    public static androidx.compose.ui.text.l0_2 defaultTextStyle(Composer composer) {
        return new androidx.compose.ui.text.l0_2(0, UiHelpers.dimensionResourceAsSize(composer, R.dimen.sp_14), AppFonts.defaultFont,
                0, 0, UiHelpers.intToTextUnit(22), 16646137);
    }
}
