/*
 * Runs one of many unrelated no-argument bodies in a single Function0, chosen by kind. Kinds 0, 1
 * and 5 yield null, and kinds 2 and 3 throw instead of supplying a value. The others each build or
 * fetch one object, such as a locale, a main-thread Handler, a screen fragment or a vector icon.
 * Any kind outside 0..23 falls back to the MQTT client default.
 */
package androidx.activity.compose

import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.compose.runtime.j1_2
import androidx.compose.ui.graphics.b1_2

import app.device.product.ChargingStrategy

import codec.ModelCodec

import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests
import com.ixleto.iot.appsdk.libaccount.UserEntityMgr
import com.ixleto.iot.appsdk.libplayback.SpecialCloudPlayback
import com.ixleto.iot.appsdk.libsignaling.SpecialRegionManager
import com.ixleto.iot.appsdk.mqtt.client.IoTMqttClient
import com.dratanex.care.repo.impl.RTCXRepositoryImpl
import com.dratanex.device.mqtt.adapter.ugiot.adapter.UgMqttSdkAdapter
import com.dratanex.iot.connect.ui.screen.MineScreen
import com.dratanex.iot.connect.ui.user.UiUtils

import kotlin.Function0

import json.JsonDefaults

import logging.Loggers

import screenhost.ComposeScreenFragment

import java.util.Locale

import org.koin.compose.w
import org.koin.compose.e
import org.koin.ext.getFullName

/**
 * No-argument lambdas merged into one class; [kind] selects which body runs.
 */
class l_2(@JvmField val kind: Int) : Function0 {
 override fun invoke(): Any? = when (kind) {
     0 -> null
     1 -> null
     // This provider has no value to give, so invoking it is always an error.
     2 -> throw android.support.v4.media.e_2.q("Unexpected call to default provider")
     3 -> error("CompositionLocal LocalHostDefaultProvider not present")
     4 -> androidx.compose.ui.text.d0_2.d
     5 -> null
     6 -> coil3.disk.e_2.a.value as coil3.disk.a_2
     7 -> UiThreadUtil.a()
     8 -> RTCXRepositoryImpl.provideDefault()
     9 -> Locale.forLanguageTag("vi")
     10 -> Locale.forLanguageTag("ja")
     11 -> UgMqttSdkAdapter.falseWhenNotConnected()
     // The fragment learns which screen to host only from the compose_screen_class argument, set
     // here to the full class name of MineScreen.
     12 -> ComposeScreenFragment()
         .also {
             it.arguments = Bundle().also { b -> b.putString("compose_screen_class", MineScreen::class.getFullName()) }
         }
     // Bound to the main looper, so anything posted to it runs on the main thread.
     13 -> Handler(Looper.getMainLooper())
     14 -> {
          // "MineAbout" icon: a stroked circle, a filled dot and a stroked vertical bar
          val builder = androidx.compose.ui.graphics.vector.c_2.a_2("MineAbout", 22f, 22f, 22.0f, 22.0f, 0L, 0, false, 224)
          val circlePath = j1_2(1)
          circlePath.b("M11,20C15.971,20 20,15.971 20,11C20,6.029 15.971,2 11,2C6.029,2 2,6.029 2,11C2,15.971 6.029,20 11,20Z")
          // The circle and the bar are stroked (fill null, stroke color set) with widths 1.6 and
          // 1.8, the dot is filled with no stroke, and all three use the same color value.
          androidx.compose.ui.graphics.vector.c_2.a_2.a(builder, circlePath.d(), null,
              b1_2(com.facebook.imagepipeline.cache.l_2.h(4279835162L)), 1.6f, 1, 1, 0.0f, 15446)
          val dotPath = j1_2(1)
          dotPath.b("M11,7.2C11.607,7.2 12.1,6.707 12.1,6.1C12.1,5.493 11.607,5 11,5C10.393,5 9.9,5.493 9.9,6.1C9.9,6.707 10.393,7.2 11,7.2Z")
          androidx.compose.ui.graphics.vector.c_2.a_2.a(builder, dotPath.d(),
              b1_2(com.facebook.imagepipeline.cache.l_2.h(4279835162L)), null, 0.0f, 0, 0, 0.0f,
              16374)
          val barPath = j1_2(1)
          barPath.b("M11,10V16")
          androidx.compose.ui.graphics.vector.c_2.a_2.a(builder, barPath.d(), null,
              b1_2(com.facebook.imagepipeline.cache.l_2.h(4279835162L)), 1.8f, 1, 0, 0.0f, 15958)
          // Builds the finished icon from the three paths added above.
          builder.b()
      }
     15 -> w()
     16 -> e()
     17 -> UserEntityMgr.provideDefault()
     18 -> SpecialCloudPlayback.createManager()
     19 -> ModelCodec.models
              .filter { it.strategy == ChargingStrategy.ChargingStrategyNone.instance }
     20 -> SpecialRegionManager.createAllCache()
     21 -> JsonDefaults.defaultValue
     22 -> UiUtils.resolveLogger(Loggers.DefaultLogger.instance)
     23 -> ReactNativeFeatureFlagsForTests.a()
     else -> IoTMqttClient.provideDefault()
     }
}
