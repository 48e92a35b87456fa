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
public final class AopMethodDispatcher implements com.flyjingfish.android_aop_annotation.utils.d_2 {
  /**
   * Fixed at construction, so an instance always routes to the same method and never picks a
   * different one per call.
   */
  public final int caseIndex;

  public AopMethodDispatcher(int caseIndex) {
    this.caseIndex = caseIndex;
  }

  /**
   * args must match the chosen method's parameters in order and type. A mismatch throws
   * ClassCastException, and too few elements throw ArrayIndexOutOfBoundsException. Lambda bodies
   * are static and take their owner in args[0]; lifecycle methods are called on target instead.
   * The result is always null.
   */
  @Override
  public final Object invoke(Object target, Object[] args) {
    switch (caseIndex) {
      case 0: {
      // This is the only case with a primitive parameter: args[2] arrives as an Object and goes
      // through ValueCasts.toInt to fill the int argument.
      ValueInputDialog.onViewCreated$lambda$1$$53f574bd4dd7c36b727ddc7c9115dffe$$AndroidAOP((EditText) args[0], (ValueInputDialog) args[1], ValueCasts.toInt(args[2]), (View) args[3]);
      break;
      }
      case 1: {
      // No owner instance here: the lambda takes only the page state and the clicked View.
      AppRnPageUiProvider.createErrorView$lambda$0$0$$9eaab447ae60ca7c4cfc4744243d7eb1$$AndroidAOP((PageState) args[0], (View) args[1]);
      break;
      }
      // For instance methods like this one, target carries the receiver, not args; a target of
      // another type throws ClassCastException.
      case 2: {
      ((MainActivity) target).onNewIntent$$a4d5de906fd7ed9eba0735ab2f7affc0$$AndroidAOP((Intent) args[0]);
      break;
      }
      // args is never read in this case, so it may be empty or null.
      case 3: {
      ((PB610BindActivity) target).onResume$$83de545ca3699878381bfbde8b86fa86$$AndroidAOP();
      break;
      }
      case 4: {
      PB610DetailActivity.initView$lambda$0$$ed14f6ff0eb2bca456b3b62e6bc7b68d$$AndroidAOP((PB610DetailActivity) args[0], (View) args[1]);
      break;
      }
      case 5: {
      PB610DetailActivity.initView$lambda$2$$ed14f6ff0eb2bca456b3b62e6bc7b68d$$AndroidAOP((PB610DetailActivity) args[0], (View) args[1]);
      break;
      }
      case 6: {
      ((PB610FactoryTestActivity) target).onCreate$$359e7dc4e16981ccb54ce1b3a9c7d909$$AndroidAOP((Bundle) args[0]);
      break;
      }
      case 7: {
      PB610ScreenSettingsActivity.setupClickListeners$lambda$1$$ed5ac007da0c0205ae283c02a251f600$$AndroidAOP((PB610ScreenSettingsActivity) args[0], (View) args[1]);
      break;
      }
      case 8: {
      PB610SettingsActivity.setupClickListeners$lambda$1$$28a5dd9349fec9629a534e2c2f440f0b$$AndroidAOP((PB610SettingsActivity) args[0], (View) args[1]);
      break;
      }
      case 9: {
      ScanDeviceActivity.applyNoPermissionState$lambda$0$$bcea3df797e0c5ff48ad6631c031b02e$$AndroidAOP((ScanDeviceActivity) args[0], (View) args[1]);
      break;
      }
      case 10: {
      ((ScanDeviceActivity) target).onDestroy$$8b7ad450f7826fe824cbdfb9aea2618d$$AndroidAOP();
      break;
      }
      case 11: {
      ((ScanTargetDevActivity) target).onStop$$b87339c1ec6ff673376e2010f5ec1593$$AndroidAOP();
      break;
      }
      case 12: {
      ScanTargetDevFragment.showLocationServiceOffView$lambda$0$$90809a4d92785887450041a1ef4fb765$$AndroidAOP((ScanTargetDevFragment) args[0], (View) args[1]);
      break;
      }
      case 13: {
      BottomCommonDialog.onCreate$lambda$1$$12fb77a9b3d72bf3d61b7f76f6cd620f$$AndroidAOP((BottomCommonDialog) args[0], (View) args[1]);
      break;
      }
      case 14: {
      DealDevDialog.onViewCreated$lambda$0$$51d17480ff9c03824b0297336286ef0a$$AndroidAOP((DealDevDialog) args[0], (View) args[1]);
      break;
      }
      case 15: {
      ImagePickerDialog.initView$lambda$1$$c6fb291cd3633b72c9dbf6f2e3643ba8$$AndroidAOP((ImagePickerDialog) args[0], (View) args[1]);
      break;
      }
      case 16: {
      SingleChoiceDialog.initView$lambda$1$$bdd88c84618cfd599673c84bfec57ae4$$AndroidAOP((SingleChoiceDialog) args[0], (View) args[1]);
      break;
      }
      case 17: {
      BottomSheetAffirmDialog.initView$lambda$1$$c93a7ba15821389cc5b2d046f817afe2$$AndroidAOP((BottomSheetAffirmDialog) args[0], (View) args[1]);
      break;
      }
      case 18: {
      VerticalButtonCommonDialog.initView$lambda$0$$e2e3787785d1f77d7e7cc4c9bf6bb05d$$AndroidAOP((VerticalButtonCommonDialog) args[0], (View) args[1]);
      break;
      }
      case 19: {
      BaseBleDeviceSetupFragment.setupBack$lambda$0$$c27c4c90e80fc95e0a94a5b96a6ad9d6$$AndroidAOP((BaseBleDeviceSetupFragment) args[0], (View) args[1]);
      break;
      }
      case 20: {
      BottomWifiListDialog.initView$lambda$3$$6f5a5d844020b0f01f9c85eee1952f89$$AndroidAOP((BottomWifiListDialog) args[0], (View) args[1]);
      break;
      }
      case 21: {
      FindTargetDevFragment.showNoPermissionView$lambda$0$$63d54f43712c80304c42e282bd99d256$$AndroidAOP((FindTargetDevFragment) args[0], (View) args[1]);
      break;
      }
      case 22: {
      WifiConfigFragment.initView$lambda$2$$d01f5fe4c9eb6a16357cd0c0490e178f$$AndroidAOP((WifiConfigFragment) args[0], (View) args[1]);
      break;
      }
      // Only the View is passed; args[0] here is the View, not a fragment.
      case 23: {
      DevicesFragment.initView$lambda$3$$308060c9df7ccce22c1ae11dc72f66f9$$AndroidAOP((View) args[0]);
      break;
      }
      case 24: {
      AboutActivity.initListener$lambda$4$$def26f600a012f57a09296376a7f3ee4$$AndroidAOP((AboutActivity) args[0], (View) args[1]);
      break;
      }
      case 25: {
      CancelWithdrawActivity.initListener$lambda$1$$632d9bdc2cc19e6d0ffba2e4371dd816$$AndroidAOP((CancelWithdrawActivity) args[0], (View) args[1]);
      break;
      }
      case 26: {
      ChangePasswordActivity.initListener$lambda$1$$47cead3905f935f668fa76ffa12ba063$$AndroidAOP((ChangePasswordActivity) args[0], (View) args[1]);
      break;
      }
      case 27: {
      ((ForgotPasswordActivity) target).onResume$$49de9662646963e4a0d230e6337a409f$$AndroidAOP();
      break;
      }
      case 28: {
      ((InformationProtectionActivity) target).onResume$$86ad86e79aac87eae22c230431ba8fdf$$AndroidAOP();
      break;
      }
      // Catches index 29 and every value not listed above, negatives included, so the login lambda
      // runs for any unmatched index. args must then hold a LoginActivity and a View.
      default: {
      LoginActivity.initShow$lambda$3$$b4191691f605c3a5a0a85e492afb945b$$AndroidAOP((LoginActivity) args[0], (View) args[1]);
      break;
      }
    }
    // Every routed method runs for its side effects; nothing is handed back to the caller.
    return null;
  }
}
