package com.dratanex.iot.connect.producttest;

import android.os.Bundle;
import android.view.View;

import com.dratanex.iot.connect.ui.MainActivity;
import com.dratanex.iot.connect.ui.dev.MQTTTestActivity;
import com.dratanex.iot.connect.ui.dev.PB610BindActivity;
import com.dratanex.iot.connect.ui.dev.PB610DetailActivity;
import com.dratanex.iot.connect.ui.dev.PB610FactoryTestActivity;
import com.dratanex.iot.connect.ui.dev.PB610ScreenSettingsActivity;
import com.dratanex.iot.connect.ui.dev.PB610SettingsActivity;
import com.dratanex.iot.connect.ui.dev.bind.ScanDeviceActivity;
import com.dratanex.iot.connect.ui.dev.bind.ScanTargetDevFragment;
import com.dratanex.iot.connect.ui.dialog.AppUpgradeDialog;
import com.dratanex.iot.connect.ui.dialog.ChangeNameDialog;
import com.dratanex.iot.connect.ui.dialog.CommonEditNewDialog;
import com.dratanex.iot.connect.ui.dialog.DealDevDialog;
import com.dratanex.iot.connect.ui.dialog.ImagePickerDialog;
import com.dratanex.iot.connect.ui.dialog.SelectBoxDialog;
import com.dratanex.iot.connect.ui.dialog.TipBottomDialog;
import com.dratanex.iot.connect.ui.dialog.UsbDeviceFoundDialog;
import com.dratanex.iot.connect.ui.fragment.deviceSetup.BaseBleDeviceSetupFragment;
import com.dratanex.iot.connect.ui.fragment.deviceSetup.FindTargetDevFragment;
import com.dratanex.iot.connect.ui.user.AboutActivity;
import com.dratanex.iot.connect.ui.user.CancelWithdrawActivity;
import com.dratanex.iot.connect.ui.user.FeedbackWebViewActivity;
import com.dratanex.iot.connect.ui.user.ForgotPasswordActivity;
import com.dratanex.iot.connect.ui.user.InformationProtectionActivity;
import com.dratanex.iot.connect.ui.user.LoginActivity;
import com.dratanex.iot.connect.ui.user.PermissionActivity;

import app.proxy.ValueCasts;
import callback.NoArgFunction;

/**
 * Routes a woven call to one handler, chosen by the id fixed at construction.
 */
public final class AopEventDispatcher implements com.flyjingfish.android_aop_annotation.utils.d_2 {
  public final int $explicitId;

  public AopEventDispatcher(int $explicitId) {
    this.$explicitId = $explicitId;
  }

  @Override
  public final Object invoke(Object target, Object[] args) {
    // args keeps the intercepted call's arguments in order. Handler cases mostly take the owning
    // instance, then the View.
    switch (this.$explicitId) {
      case 0:
        // The second argument arrives boxed and is converted to int. The View comes third.
        ScreenSaverSettingDialog.setupClockStyleButtons$lambda$0$0$$96fe3c7b68fda6786cae9fca878de11f$$AndroidAOP((ScreenSaverSettingDialog)args[0], ValueCasts.toInt(args[1]), (View)args[2]);
        break;
      case 1:
        SwitchSelectionDialog.onViewCreated$lambda$0$$d18fb7b047fb232c6ba76d9d5378cca9$$AndroidAOP((SwitchSelectionDialog)args[0], (View)args[1]);
        break;
      case 2:
        ((MainActivity)target).onDestroy$$32944579c38aed75cb9994e09fe7c361$$AndroidAOP();
        break;
      case 3:
        // This handler gets a callback instead of an owning instance. Case 21 does the same.
        MQTTTestActivity.button$lambda$0$0$$5ac0a5cc3c553049b01d3ca5357f04ab$$AndroidAOP((NoArgFunction)args[0], (View)args[1]);
        break;
      case 4:
        ((PB610BindActivity)target).onCreate$$9e0c91cd6a08aa23a0f0519268107ac0$$AndroidAOP((Bundle)args[0]);
        break;
      case 5:
        PB610DetailActivity.initView$lambda$4$$ed14f6ff0eb2bca456b3b62e6bc7b68d$$AndroidAOP((PB610DetailActivity)args[0], (View)args[1]);
        break;
      case 6:
        ((PB610FactoryTestActivity)target).onDestroy$$bc4829281fae2276578135207b86acc5$$AndroidAOP();
        break;
      case 7:
        ((PB610ScreenSettingsActivity)target).onCreate$$8c90e2ca87e823555455bc723160254c$$AndroidAOP((Bundle)args[0]);
        break;
      case 8:
        PB610ScreenSettingsActivity.setupClickListeners$lambda$2$$ed5ac007da0c0205ae283c02a251f600$$AndroidAOP((PB610ScreenSettingsActivity)args[0], (View)args[1]);
        break;
      case 9:
        PB610SettingsActivity.setupClickListeners$lambda$2$$28a5dd9349fec9629a534e2c2f440f0b$$AndroidAOP((PB610SettingsActivity)args[0], (View)args[1]);
        break;
      case 10:
        ((ScanDeviceActivity)target).onStop$$8b7ad450f7826fe824cbdfb9aea2618d$$AndroidAOP();
        break;
      case 11:
        ScanDeviceActivity.initView$lambda$1$$bcea3df797e0c5ff48ad6631c031b02e$$AndroidAOP((ScanDeviceActivity)args[0], (View)args[1]);
        break;
      case 12:
        ScanTargetDevFragment.showPermissionDeniedView$lambda$0$$90809a4d92785887450041a1ef4fb765$$AndroidAOP((ScanTargetDevFragment)args[0], (View)args[1]);
        break;
      case 13:
        AppUpgradeDialog.applyCardLayout$lambda$0$$be02d1492247132d4510e2fed61a3438$$AndroidAOP((AppUpgradeDialog)args[0], (View)args[1]);
        break;
      case 14:
        ChangeNameDialog.onCreateView$lambda$0$$2584aec2cce2766c684cd9765511354e$$AndroidAOP((ChangeNameDialog)args[0], (View)args[1]);
        break;
      case 15:
        // This handler takes two Views after the dialog.
        CommonEditNewDialog.initView$lambda$1$0$$3f28698ac4b01fbc386ffe4a1e17b6fd$$AndroidAOP((CommonEditNewDialog)args[0], (View)args[1], (View)args[2]);
        break;
      case 16:
        DealDevDialog.onViewCreated$lambda$1$$51d17480ff9c03824b0297336286ef0a$$AndroidAOP((DealDevDialog)args[0], (View)args[1]);
        break;
      case 17:
        ImagePickerDialog.initView$lambda$0$$c6fb291cd3633b72c9dbf6f2e3643ba8$$AndroidAOP((ImagePickerDialog)args[0], (View)args[1]);
        break;
      case 18:
        SelectBoxDialog.initView$lambda$0$$90d132a71c2da5d4d2f12c3a0e4d0ab1$$AndroidAOP((SelectBoxDialog)args[0], (View)args[1]);
        break;
      case 19:
        TipBottomDialog.onViewCreated$lambda$0$$abdcb83f060b3f854550090f968b17b8$$AndroidAOP((TipBottomDialog)args[0], (View)args[1]);
        break;
      case 20:
        UsbDeviceFoundDialog.initView$lambda$0$$e4cabba67c4a537182cf8d5b5372ccac$$AndroidAOP((UsbDeviceFoundDialog)args[0], (View)args[1]);
        break;
      case 21:
        BaseBleDeviceSetupFragment.setHelpButtonVisible$lambda$1$$49f8acd6644c44d86abc6dd98634e91b$$AndroidAOP((NoArgFunction)args[0], (View)args[1]);
        break;
      case 22:
        FindTargetDevFragment.initView$lambda$3$$63d54f43712c80304c42e282bd99d256$$AndroidAOP((FindTargetDevFragment)args[0], (View)args[1]);
        break;
      case 23:
        AboutActivity.initListener$lambda$0$$def26f600a012f57a09296376a7f3ee4$$AndroidAOP((AboutActivity)args[0], (View)args[1]);
        break;
      case 24:
        CancelWithdrawActivity.initListener$lambda$0$$632d9bdc2cc19e6d0ffba2e4371dd816$$AndroidAOP((CancelWithdrawActivity)args[0], (View)args[1]);
        break;
      case 25:
        ((FeedbackWebViewActivity)target).onCreate$$f18c358c96601c79d474176e2194b5f3$$AndroidAOP((Bundle)args[0]);
        break;
      case 26:
        ((ForgotPasswordActivity)target).onDestroy$$49de9662646963e4a0d230e6337a409f$$AndroidAOP();
        break;
      case 27:
        InformationProtectionActivity.initObserver$lambda$1$$3ec1c6a7cfa766caefe3d42e71f11c12$$AndroidAOP((InformationProtectionActivity)args[0], (View)args[1]);
        break;
      case 28:
        LoginActivity.initShow$lambda$4$$b4191691f605c3a5a0a85e492afb945b$$AndroidAOP((LoginActivity)args[0], (View)args[1]);
        break;
      // Every id above 28 or below 0 runs PermissionActivity.onResume on target, whatever target
      // actually is.
      default:
        ((PermissionActivity)target).onResume$$a02a960c8d8fc8aab62762027859781e$$AndroidAOP();
    }

    // Every handler here is void, so the dispatcher always returns null.
    return null;
  }
}
