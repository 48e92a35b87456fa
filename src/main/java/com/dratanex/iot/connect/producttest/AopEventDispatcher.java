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
public final class AopEventDispatcher implements com.flyjingfish.android_aop_annotation.utils.AopMethodInvoker {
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
        ScreenSaverSettingDialog.setupClockStyleButtons$lambda$0$0((ScreenSaverSettingDialog)args[0], ValueCasts.toInt(args[1]), (View)args[2]);
        break;
      case 1:
        SwitchSelectionDialog.onViewCreated$lambda$0((SwitchSelectionDialog)args[0], (View)args[1]);
        break;
      case 2:
        ((MainActivity)target).onDestroy();
        break;
      case 3:
        // This handler gets a callback instead of an owning instance. Case 21 does the same.
        MQTTTestActivity.button$lambda$0$0((NoArgFunction)args[0], (View)args[1]);
        break;
      case 4:
        ((PB610BindActivity)target).onCreate((Bundle)args[0]);
        break;
      case 5:
        PB610DetailActivity.initView$lambda$4((PB610DetailActivity)args[0], (View)args[1]);
        break;
      case 6:
        ((PB610FactoryTestActivity)target).onDestroy();
        break;
      case 7:
        ((PB610ScreenSettingsActivity)target).onCreate((Bundle)args[0]);
        break;
      case 8:
        PB610ScreenSettingsActivity.setupClickListeners$lambda$2((PB610ScreenSettingsActivity)args[0], (View)args[1]);
        break;
      case 9:
        PB610SettingsActivity.setupClickListeners$lambda$2((PB610SettingsActivity)args[0], (View)args[1]);
        break;
      case 10:
        ((ScanDeviceActivity)target).onStop();
        break;
      case 11:
        ScanDeviceActivity.initView$lambda$1((ScanDeviceActivity)args[0], (View)args[1]);
        break;
      case 12:
        ScanTargetDevFragment.showPermissionDeniedView$lambda$0((ScanTargetDevFragment)args[0], (View)args[1]);
        break;
      case 13:
        AppUpgradeDialog.applyCardLayout$lambda$0((AppUpgradeDialog)args[0], (View)args[1]);
        break;
      case 14:
        ChangeNameDialog.onCreateView$lambda$0((ChangeNameDialog)args[0], (View)args[1]);
        break;
      case 15:
        // This handler takes two Views after the dialog.
        CommonEditNewDialog.initView$lambda$1$0((CommonEditNewDialog)args[0], (View)args[1], (View)args[2]);
        break;
      case 16:
        DealDevDialog.onViewCreated$lambda$1((DealDevDialog)args[0], (View)args[1]);
        break;
      case 17:
        ImagePickerDialog.initView$lambda$0((ImagePickerDialog)args[0], (View)args[1]);
        break;
      case 18:
        SelectBoxDialog.initView$lambda$0((SelectBoxDialog)args[0], (View)args[1]);
        break;
      case 19:
        TipBottomDialog.onViewCreated$lambda$0((TipBottomDialog)args[0], (View)args[1]);
        break;
      case 20:
        UsbDeviceFoundDialog.initView$lambda$0((UsbDeviceFoundDialog)args[0], (View)args[1]);
        break;
      case 21:
        BaseBleDeviceSetupFragment.setHelpButtonVisible$lambda$1((NoArgFunction)args[0], (View)args[1]);
        break;
      case 22:
        FindTargetDevFragment.initView$lambda$3((FindTargetDevFragment)args[0], (View)args[1]);
        break;
      case 23:
        AboutActivity.initListener$lambda$0((AboutActivity)args[0], (View)args[1]);
        break;
      case 24:
        CancelWithdrawActivity.initListener$lambda$0((CancelWithdrawActivity)args[0], (View)args[1]);
        break;
      case 25:
        ((FeedbackWebViewActivity)target).onCreate((Bundle)args[0]);
        break;
      case 26:
        ((ForgotPasswordActivity)target).onDestroy();
        break;
      case 27:
        InformationProtectionActivity.initObserver$lambda$1((InformationProtectionActivity)args[0], (View)args[1]);
        break;
      case 28:
        LoginActivity.initShow$lambda$4((LoginActivity)args[0], (View)args[1]);
        break;
      // Every id above 28 or below 0 runs PermissionActivity.onResume on target, whatever target
      // actually is.
      default:
        ((PermissionActivity)target).onResume();
    }

    // Every handler here is void, so the dispatcher always returns null.
    return null;
  }
}
