/*
 * Builds the list of ReactPackage objects handed to the React Native host. The list starts with
 * the core MainReactPackage, followed by the third-party native packages whose modules and views
 * the JavaScript side can reach. Nothing is cached, so each call builds the list from scratch.
 */
package com.dratanex.rnenv

import com.BV.LinearGradient.LinearGradientPackage
import com.ReactNativeBlobUtil.ReactNativeBlobUtilPackage
import com.airbnb.android.react.lottie.LottiePackage
import com.facebook.react.ReactPackage
import com.facebook.react.shell.MainReactPackage
import com.github.dorribex.reactNativePdfRenderer.PdfRendererPackage
import com.horcrux.svg.SvgPackage
import com.margelo.nitro.NitroModulesPackage
import com.margelo.nitro.mmkv.NitroMmkvPackage
import com.reactnativecommunity.blurview.BlurViewPackage
import com.reactnativecommunity.clipboard.ClipboardPackage
import com.reactnativecommunity.webview.RNCWebViewPackage
import com.rnfs.RNFSPackage
import com.swmansion.gesturehandler.RNGestureHandlerPackage
import com.swmansion.reanimated.ReanimatedPackage
import com.swmansion.rnscreens.RNScreensPackage
import com.swmansion.worklets.WorkletsPackage
import com.th3rdwave.safeareacontext.SafeAreaContextPackage
import com.zoontek.rnlocalize.RNLocalizePackage

object RnEnvironmentPackages {
    /**
     * Every call constructs new package instances in a new list, so a caller that needs one shared
     * set must keep the first result rather than calling again.
     */
    @JvmStatic
    fun create(): List<ReactPackage> = listOf(
        MainReactPackage(),
        ClipboardPackage(),
        BlurViewPackage(),
        LottiePackage(),
        ReactNativeBlobUtilPackage(),
        RNFSPackage(),
        RNGestureHandlerPackage(),
        LinearGradientPackage(),
        RNLocalizePackage(),
        NitroModulesPackage(),
        NitroMmkvPackage(),
        PdfRendererPackage(),
        ReanimatedPackage(),
        SafeAreaContextPackage(),
        RNScreensPackage(),
        SvgPackage(),
        RNCWebViewPackage(),
        WorkletsPackage(),
    )
}
