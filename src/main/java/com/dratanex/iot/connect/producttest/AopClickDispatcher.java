/*
 * Routes an intercepted call to one handler, picked by the id fixed at construction. invoke
 * switches on that id, casts the argument array to what that handler takes, calls it and returns
 * null. The class also carries five static helpers that share no state with the dispatcher: one
 * draws a paragraph list down a canvas, two read a color from a theme attribute, one tests whether
 * a color is light, and one blends a faded color over a background.
 */
package com.dratanex.iot.connect.producttest;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.compose.ui.graphics.drawscope.e_2;
import androidx.compose.ui.graphics.t_2;
import androidx.compose.ui.graphics.v_2;
import androidx.compose.ui.graphics.z0_2;
import androidx.compose.ui.text.j_2;
import androidx.compose.ui.text.l_2;

import graphics.ColorUtils;

import com.dratanex.commonui.dialog.CommonNewDialog;
import com.dratanex.commonui.dialog.ImageSelectDialog;
import com.dratanex.iot.connect.ui.dev.PB610BatteryInfoActivity;
import com.dratanex.iot.connect.ui.dev.PB610ChargeModeActivity;
import com.dratanex.iot.connect.ui.dev.PB610DetailActivity;
import com.dratanex.iot.connect.ui.dev.PB610LogRecordActivity;
import com.dratanex.iot.connect.ui.dev.PB610ScreenSettingsActivity;
import com.dratanex.iot.connect.ui.dev.PB610SettingsActivity;
import com.dratanex.iot.connect.ui.dev.bind.BleDeviceSetupActivity;
import com.dratanex.iot.connect.ui.dev.bind.ScanDeviceActivity;
import com.dratanex.iot.connect.ui.dev.bind.ScanTargetDevFragment;
import com.dratanex.iot.connect.ui.dialog.common.AffirmDialog;
import com.dratanex.iot.connect.ui.dialog.common.BottomSheetAffirmDialog;
import com.dratanex.iot.connect.ui.fragment.deviceSetup.BottomWifiListDialog;
import com.dratanex.iot.connect.ui.fragment.deviceSetup.FindTargetDevFragment;
import com.dratanex.iot.connect.ui.fragment.deviceSetup.WifiConfigFragment;
import com.dratanex.iot.connect.ui.fragment.home.DevicesFragment;
import com.dratanex.iot.connect.ui.user.ChangePasswordActivity;
import com.dratanex.iot.connect.ui.user.ConnectUsActivity;
import com.dratanex.iot.connect.ui.user.ForgotPasswordActivity;
import com.dratanex.iot.connect.ui.user.InformationProtectionActivity;
import com.dratanex.iot.connect.ui.user.LoginActivity;
import com.dratanex.iot.connect.ui.user.PersonalCenterActivityNew;
import com.dratanex.iot.connect.ui.user.RegisterActivity;

import java.util.ArrayList;

import kotlin.Pair;

public final class AopClickDispatcher implements com.flyjingfish.android_aop_annotation.utils.AopMethodInvoker {
  /**
   * Set once in the constructor and never changed. It selects the case in invoke, so a caller must
   * arrange args in the layout that this id's handler expects.
   */
  public final int $explicitId;

  public AopClickDispatcher(int $explicitId) {
    this.$explicitId = $explicitId;
  }

  // Paints each paragraph in turn, moving the canvas down by the paragraph's height after each one.
  public static final void drawParagraphs(j_2 paragraphs, v_2 canvas, t_2 brush, float
      alpha, z0_2 shadow, textpaint.DecorationStyle decoration, e_2 drawStyle) {
    // paragraphs.h holds the paragraph entries in drawing order. The count is read once before the
    // loop.
    ArrayList paragraphList = paragraphs.h;
    int count = paragraphList.size();

    for(int index = 0; index < count; ++index) {
      l_2 paragraph = (l_2)paragraphList.get(index);
      paragraph.a.j(canvas, brush, alpha, shadow, decoration, drawStyle);
      // The shifts add up, so each paragraph lands below the combined height of those before it.
      // Nothing here moves the canvas back, so it stays offset by the total height when the method
      // returns.
      canvas.e(0.0F, paragraph.a.c());
    }

  }

  public static int resolveViewColor(int attr, View view) {
    Context context = view.getContext();
    // resolveOrThrow also receives the view's canonical class name. A missing attribute fails here
    // rather than producing a default.
    TypedValue typedValue = themeattr.AttributeResolver.resolveOrThrow(view.getContext(), attr, view.getClass().getCanonicalName());
    int resourceId = typedValue.resourceId;
    int color;
    // A nonzero resourceId means the attribute points at a color resource, which is then looked
    // up. Zero means the color is stored inline in data, as with a literal color value.
    if (resourceId != 0) {
      color = context.getColor(resourceId);
    } else {
      color = typedValue.data;
    }

    return color;
  }

  public static int resolveColorAttr(Context context, int attr, int defaultColor) {
    // Unlike resolveViewColor, a missing attribute is not an error here: resolve returning null
    // leads to defaultColor.
    TypedValue typedValue = themeattr.AttributeResolver.resolve(context, attr);
    Object resolved;
    if (typedValue != null) {
      int resourceId = typedValue.resourceId;
      if (resourceId != 0) {
        resolved = context.getColor(resourceId);
      } else {
        resolved = typedValue.data;
      }
    } else {
      resolved = null;
    }

    // The result is routed through a nullable Integer so that the missing-attribute case falls
    // through to defaultColor.
    Integer resolvedColor = (Integer)resolved;
    int color;
    if (resolvedColor != null) {
      color = resolvedColor;
    } else {
      color = defaultColor;
    }

    return color;
  }

  // Converts the color to CIE XYZ and treats a luminance (Y) above 0.5 as light.
  public static boolean isLightColor(int color) {
    boolean isLight = false;
    // Zero, which is fully transparent black, returns false at once. Otherwise alpha is ignored,
    // so a half-transparent white still counts as light.
    if (color == 0) {
      return false;
    } else {
      // Reuses a per-thread array from ColorUtils so repeated calls avoid allocating. The array is
      // created on first use in each thread.
      ThreadLocal cache = ColorUtils.xyzCache;
      double[] xyz = (double[])cache.get();
      if (xyz == null) {
        xyz = new double[3];
        cache.set(xyz);
      }

      int red = Color.red(color);
      int green = Color.green(color);
      int blue = Color.blue(color);
      // A freshly created array always has length 3, so this check can only throw if the cache
      // already held an array of another length.
      if (xyz.length == 3) {
        // Each channel is scaled to 0..1 and the sRGB gamma is undone. Values under 0.04045 are
        // divided by 12.92 and larger ones go through the power curve; for example, 255 gives 1.0
        // and 128 gives about 0.216.
        double linearRed = (double)red / 255.0;
        if (linearRed < 0.04045) {
          linearRed /= 12.92;
        } else {
          linearRed = Math.pow((0.055 + linearRed) / 1.055, 2.4);
        }

        double linearGreen = (double)green / 255.0;
        if (linearGreen < 0.04045) {
          linearGreen /= 12.92;
        } else {
          linearGreen = Math.pow((0.055 + linearGreen) / 1.055, 2.4);
        }

        double linearBlue = (double)blue / 255.0;
        if (linearBlue < 0.04045) {
          linearBlue /= 12.92;
        } else {
          linearBlue = Math.pow((linearBlue + 0.055) / 1.055, 2.4);
        }

        double x = (0.4124 * linearRed + 0.3576 * linearGreen + 0.1805 * linearBlue) * 100.0;
        // Only Y decides the result. White gives 100. Mid grey 128 gives about 21.6, so it is
        // dark. Pure green gives 71.52, so it is light. Pure red gives 21.26, so it is dark.
        double y = (0.2126 * linearRed + 0.7152 * linearGreen + 0.0722 * linearBlue) * 100.0;
        double z = (linearRed * 0.0193 + linearGreen * 0.1192 + 0.9505 * linearBlue) * 100.0;
        xyz[0] = x;
        xyz[1] = y;
        xyz[2] = z;
        // linearRed is reused to hold Y scaled back to 0..1, so the 0.5 threshold matches a Y of
        // 50.
        linearRed = xyz[1] / 100.0;
        if (linearRed > 0.5) {
          isLight = true;
        }

        return isLight;
      } else {
        throw new IllegalArgumentException("outXyz must have a length of 3.");
      }
    }
  }

  // Scales the overlay color's alpha by the given fraction and composites it over the background.
  public static int withAlpha(float alphaFraction, int backgroundColor, int overlayColor) {
    // Example: an overlay at alpha 255 with fraction 0.5 gets alpha Math.round(127.5f) = 128
    // before being composited over the background.
    return ColorUtils.composite(ColorUtils.setAlpha(overlayColor, Math.round((float)Color.alpha(overlayColor) * alphaFraction)), backgroundColor);
  }

  @Override
  public Object invoke(Object target, Object[] args) {
    // In most cases args[0] is the owning screen or dialog and args[1] is the clicked View, both
    // passed to a static lambda method.
    switch (this.$explicitId) {
      case 0:
        PortTimerOffDialog.setupButtons$lambda$1((PortTimerOffDialog)args[0], (View)args[1]);
        break;
      case 1:
        TimeSettingDialog.onViewCreated$lambda$1((TimeSettingDialog)args[0], (View)args[1]);
        break;
      case 2:
        PB610BatteryInfoActivity.initView$lambda$0((PB610BatteryInfoActivity)args[0], (View)args[1]);
        break;
      case 3:
        PB610ChargeModeActivity.setupClickListeners$lambda$0((PB610ChargeModeActivity)args[0], (View)args[1]);
        break;
      case 4:
        // Case 4 puts a Pair between the activity and the View, so its array holds three items.
        PB610DetailActivity.handleBitmapWarningClick$lambda$0((PB610DetailActivity)args[0], (Pair)args[1], (View)args[2]);
        break;
      case 5:
        PB610DetailActivity.initView$lambda$3((PB610DetailActivity)args[0], (View)args[1]);
        break;
      case 6:
        PB610LogRecordActivity.initView$lambda$0((PB610LogRecordActivity)args[0], (View)args[1]);
        break;
      case 7:
        PB610ScreenSettingsActivity.setupClickListeners$lambda$0((PB610ScreenSettingsActivity)args[0], (View)args[1]);
        break;
      case 8:
        PB610ScreenSettingsActivity.setupClickListeners$lambda$4((PB610ScreenSettingsActivity)args[0], (View)args[1]);
        break;
      case 9:
        PB610SettingsActivity.setupClickListeners$lambda$5((PB610SettingsActivity)args[0], (View)args[1]);
        break;
      case 10:
        ((BleDeviceSetupActivity)target).onCreate((Bundle)args[0]);
        break;
      case 11:
        ScanDeviceActivity.applyLocationServiceOffState$lambda$0((ScanDeviceActivity)args[0], (View)args[1]);
        break;
      case 12:
        ScanTargetDevFragment.initView$lambda$0((ScanTargetDevFragment)args[0], (View)args[1]);
        break;
      case 13:
        AffirmDialog.onCreateView$lambda$0((AffirmDialog)args[0], (View)args[1]);
        break;
      case 14:
        BottomSheetAffirmDialog.initView$lambda$2((BottomSheetAffirmDialog)args[0], (View)args[1]);
        break;
      case 15:
        BottomWifiListDialog.initView$lambda$2((BottomWifiListDialog)args[0], (View)args[1]);
        break;
      case 16:
        FindTargetDevFragment.showLocationServiceOffView$lambda$0((FindTargetDevFragment)args[0], (View)args[1]);
        break;
      case 17:
        WifiConfigFragment.initView$lambda$6((WifiConfigFragment)args[0], (View)args[1]);
        break;
      case 18:
        // Cases 18 and 22 take only the View, at args[0], with no owner object.
        DevicesFragment.initView$lambda$2((View)args[0]);
        break;
      case 19:
        ChangePasswordActivity.initListener$lambda$2((ChangePasswordActivity)args[0], (View)args[1]);
        break;
      case 20:
        ConnectUsActivity.initListener$lambda$1((ConnectUsActivity)args[0], (View)args[1]);
        break;
      case 21:
        ForgotPasswordActivity.initListener$lambda$2((ForgotPasswordActivity)args[0], (View)args[1]);
        break;
      case 22:
        InformationProtectionActivity.initObserver$lambda$4((View)args[0]);
        break;
      case 23:
        LoginActivity.initShow$lambda$9((LoginActivity)args[0], (View)args[1]);
        break;
      case 24:
        PersonalCenterActivityNew.initListener$lambda$2((PersonalCenterActivityNew)args[0], (View)args[1]);
        break;
      case 25:
        ((RegisterActivity)target).onCreate((Bundle)args[0]);
        break;
      // Id 27 has no case of its own.
      case 26:
        CommonNewDialog.initView$lambda$0((CommonNewDialog)args[0], (View)args[1]);
        break;
      // Every id not listed above, including 27 and out-of-range values, reaches
      // ImageSelectDialog, whatever the handler was meant to be.
      default:
        ImageSelectDialog.onViewCreated$lambda$2((ImageSelectDialog)args[0], (View)args[1]);
    }

    // Whatever the chosen handler does, the caller always receives null.
    return null;
  }
}
