/*
 * Routes one intercepted call back to the real method it stands in for. Each instance holds a
 * fixed caseIndex, and invoke maps that index to one method across the app's activities,
 * fragments, dialogs and views. There are two call shapes. Lifecycle overrides such as onResume or
 * onCreate are called on the target object. The static helpers instead receive their owning object
 * as args[0] and the View after it. invoke keeps no state between calls, and every case that
 * completes ends by returning null.
 */
package com.dratanex.iot.connect.producttest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dratanex.core.PageState;
import com.dratanex.iot.connect.rn.AppRnPageUiProvider;
import com.dratanex.iot.connect.ui.MainActivity;
import com.dratanex.iot.connect.ui.dev.PB610BindActivity;
import com.dratanex.iot.connect.ui.dev.PB610DetailActivity;
import com.dratanex.iot.connect.ui.dev.PB610FactoryTestActivity;
import com.dratanex.iot.connect.ui.dev.PB610ScreenSettingsActivity;
import com.dratanex.iot.connect.ui.dev.PB610SettingsActivity;
import com.dratanex.iot.connect.ui.dev.bind.ScanDeviceActivity;
import com.dratanex.iot.connect.ui.dev.bind.ScanTargetDevActivity;
import com.dratanex.iot.connect.ui.dev.bind.ScanTargetDevFragment;
import com.dratanex.iot.connect.ui.dialog.BottomCommonDialog;
import com.dratanex.iot.connect.ui.dialog.DealDevDialog;
import com.dratanex.iot.connect.ui.dialog.ImagePickerDialog;
import com.dratanex.iot.connect.ui.dialog.SingleChoiceDialog;
import com.dratanex.iot.connect.ui.dialog.common.BottomSheetAffirmDialog;
import com.dratanex.iot.connect.ui.dialog.common.VerticalButtonCommonDialog;
import com.dratanex.iot.connect.ui.fragment.deviceSetup.BaseBleDeviceSetupFragment;
import com.dratanex.iot.connect.ui.fragment.deviceSetup.BottomWifiListDialog;
import com.dratanex.iot.connect.ui.fragment.deviceSetup.FindTargetDevFragment;
import com.dratanex.iot.connect.ui.fragment.deviceSetup.WifiConfigFragment;
import com.dratanex.iot.connect.ui.fragment.home.DevicesFragment;
import com.dratanex.iot.connect.ui.user.AboutActivity;
import com.dratanex.iot.connect.ui.user.CancelWithdrawActivity;
import com.dratanex.iot.connect.ui.user.ChangePasswordActivity;
import com.dratanex.iot.connect.ui.user.ForgotPasswordActivity;
import com.dratanex.iot.connect.ui.user.InformationProtectionActivity;
import com.dratanex.iot.connect.ui.user.LoginActivity;

import app.proxy.ValueCasts;

// Calls the original (AOP-woven) method selected by caseIndex; any unknown index falls through to the login handler.
public final class AopMethodDispatcher implements com.flyjingfish.android_aop_annotation.utils.AopMethodInvoker {
  /**
   * Set once in the constructor, so an instance always dispatches to the same method. Values 0 to
   * 28 each pick a numbered case; any other value, negative ones included, reaches the default
   * branch.
   */
  public final int caseIndex;

  public AopMethodDispatcher(int caseIndex) {
    this.caseIndex = caseIndex;
  }

  /**
   * target is read only by cases 2, 3, 6, 10, 11, 27 and 28, which call an instance method on it;
   * every other case ignores target and takes all its inputs from args. The caller must supply
   * args in the order and types each case casts to. A short array or a wrong type ends in an
   * ArrayIndexOutOfBoundsException or ClassCastException from the casts, not in a handled result.
   */
  @Override
  public final Object invoke(Object target, Object[] args) {
    switch (caseIndex) {
      case 0: {
      // This is the only case with four arguments, in this order: an EditText, its
      // ValueInputDialog, a value passed through ValueCasts.toInt before the call, and the View.
      ValueInputDialog.onViewCreated$lambda$1((EditText) args[0], (ValueInputDialog) args[1], ValueCasts.toInt(args[2]), (View) args[3]);
      break;
      }
      case 1: {
      // Unlike most static cases, the first argument is a PageState rather than an owning object;
      // the View follows it.
      AppRnPageUiProvider.createErrorView$lambda$0$0((PageState) args[0], (View) args[1]);
      break;
      }
      // For lifecycle cases like this one, the override runs on target itself. Its parameter (an
      // Intent here, a Bundle in case 6) comes from args[0].
      case 2: {
      ((MainActivity) target).onNewIntent((Intent) args[0]);
      break;
      }
      case 3: {
      ((PB610BindActivity) target).onResume();
      break;
      }
      case 4: {
      PB610DetailActivity.initView$lambda$0((PB610DetailActivity) args[0], (View) args[1]);
      break;
      }
      case 5: {
      PB610DetailActivity.initView$lambda$2((PB610DetailActivity) args[0], (View) args[1]);
      break;
      }
      case 6: {
      ((PB610FactoryTestActivity) target).onCreate((Bundle) args[0]);
      break;
      }
      case 7: {
      PB610ScreenSettingsActivity.setupClickListeners$lambda$1((PB610ScreenSettingsActivity) args[0], (View) args[1]);
      break;
      }
      case 8: {
      PB610SettingsActivity.setupClickListeners$lambda$1((PB610SettingsActivity) args[0], (View) args[1]);
      break;
      }
      case 9: {
      ScanDeviceActivity.applyNoPermissionState$lambda$0((ScanDeviceActivity) args[0], (View) args[1]);
      break;
      }
      case 10: {
      ((ScanDeviceActivity) target).onDestroy();
      break;
      }
      case 11: {
      ((ScanTargetDevActivity) target).onStop();
      break;
      }
      case 12: {
      ScanTargetDevFragment.showLocationServiceOffView$lambda$0((ScanTargetDevFragment) args[0], (View) args[1]);
      break;
      }
      case 13: {
      BottomCommonDialog.onCreate$lambda$1((BottomCommonDialog) args[0], (View) args[1]);
      break;
      }
      case 14: {
      DealDevDialog.onViewCreated$lambda$0((DealDevDialog) args[0], (View) args[1]);
      break;
      }
      case 15: {
      ImagePickerDialog.initView$lambda$1((ImagePickerDialog) args[0], (View) args[1]);
      break;
      }
      case 16: {
      SingleChoiceDialog.initView$lambda$1((SingleChoiceDialog) args[0], (View) args[1]);
      break;
      }
      case 17: {
      BottomSheetAffirmDialog.initView$lambda$1((BottomSheetAffirmDialog) args[0], (View) args[1]);
      break;
      }
      case 18: {
      VerticalButtonCommonDialog.initView$lambda$0((VerticalButtonCommonDialog) args[0], (View) args[1]);
      break;
      }
      case 19: {
      BaseBleDeviceSetupFragment.setupBack$lambda$0((BaseBleDeviceSetupFragment) args[0], (View) args[1]);
      break;
      }
      case 20: {
      BottomWifiListDialog.initView$lambda$3((BottomWifiListDialog) args[0], (View) args[1]);
      break;
      }
      case 21: {
      FindTargetDevFragment.showNoPermissionView$lambda$0((FindTargetDevFragment) args[0], (View) args[1]);
      break;
      }
      case 22: {
      WifiConfigFragment.initView$lambda$2((WifiConfigFragment) args[0], (View) args[1]);
      break;
      }
      case 23: {
      // Only a View is passed and no owning object, so args needs just one element for this index.
      DevicesFragment.initView$lambda$3((View) args[0]);
      break;
      }
      case 24: {
      AboutActivity.initListener$lambda$4((AboutActivity) args[0], (View) args[1]);
      break;
      }
      case 25: {
      CancelWithdrawActivity.initListener$lambda$1((CancelWithdrawActivity) args[0], (View) args[1]);
      break;
      }
      case 26: {
      ChangePasswordActivity.initListener$lambda$1((ChangePasswordActivity) args[0], (View) args[1]);
      break;
      }
      case 27: {
      ((ForgotPasswordActivity) target).onResume();
      break;
      }
      case 28: {
      ((InformationProtectionActivity) target).onResume();
      break;
      }
      default: {
      LoginActivity.initShow$lambda$3((LoginActivity) args[0], (View) args[1]);
      break;
      }
    }
    // Whatever the dispatched method returns is dropped; callers get null after every case.
    return null;
  }
}
