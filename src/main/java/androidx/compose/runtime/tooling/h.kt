/*
 * Dispatches a zero-argument call on the integer code a: codes 0 to 19 each yield one fixed kind
 * of value, such as a reflective method lookup, a sorted fetcher list, a locale, a singleton or a
 * built vector image, and any other code yields SharedDefaults.fallback. Nothing is cached, so
 * each invoke runs its branch again. Callers choose the branch once through the constructor and
 * may then invoke it any number of times.
 */
package androidx.compose.runtime.tooling

import android.database.sqlite.SQLiteDatabase
import androidx.compose.runtime.j1_2
import androidx.compose.ui.graphics.b1_2
import androidx.compose.ui.graphics.vector.c_2
import coil3.util.FetcherServiceLoaderTarget
import com.facebook.imagepipeline.cache.l_2
import com.ixleto.iot.appsdk.libplayback.SpecialSDCardService
import com.swmansion.gesturehandler.RNGestureHandlerPackage
import com.dratanex.care.repo.impl.RTCXRepositoryImpl
import com.dratanex.device.mqtt.adapter.ugiot.adapter.UgMqttSdkAdapter
import com.dratanex.device.usb.USBDeviceManager
import com.dratanex.iot.connect.viewModel.ScanTargetDevViewModel
import common.SharedDefaults
import kotlin.Function0
import java.util.Locale
import kotlin.random.Random
import navigation.Navigator
import okhttp3.OkHttpClient
import options.PlatformOptions
import org.koin.compose.KoinApplicationKt
import app.route.UserRoute

/**
 * a is fixed at construction and is the only state invoke reads.
 */
class h(
    @JvmField val a: Int,
) : Function0 {
    /**
     * The result type is Any? so that branches of unrelated types can share one return, and code 0
     * gives null outright.
     */
    override fun invoke(): Any? = when (a) {
        0 -> null
        // runCatching turns any failure of the lookup, such as a missing method, into null via
        // getOrNull, so callers must handle null; a found method is made accessible before it is
        // returned.
        1 -> kotlin.runCatching {
            SQLiteDatabase::class.java.getDeclaredMethod("getThreadSession")
                .apply { isAccessible = true }
        }.getOrNull()
        // Reads the lazy list, orders it with the comparator from coil3.n_2, and turns each target
        // into a pair of its a() result and its type.
        2 -> (coil3.util.r_2.a.value as List<FetcherServiceLoaderTarget<*>>)
            .sortedWith(coil3.n_2())
            .mapNotNull {
                @Suppress("UNCHECKED_CAST")
                val target = it as FetcherServiceLoaderTarget<Any>
                val factory = target.a()
                // Targets without a type are skipped
                val type = target.type() ?: return@mapNotNull null
                factory to type
            }
        // A new OkHttpClient is created here, so every call with code 3 wraps a separate client.
        3 -> coil3.network.okhttp.internal.a_2(OkHttpClient())
        4 -> RTCXRepositoryImpl.createDefault()
        5 -> Locale.forLanguageTag("zh-Hans")
        6 -> Locale.forLanguageTag("in")
        7 -> UgMqttSdkAdapter.unitCallbackResult()
        // Codes 8 and 9 both return USBDeviceManager.getInstance().
        8 -> USBDeviceManager.getInstance()
        9 -> USBDeviceManager.getInstance()
        // The block ends with Unit, so code 10 navigates as a side effect and returns Unit.
        10 -> { Navigator.navigate(UserRoute.UserChangePasswordRoute, 0, 0, null, 31); Unit }
        11 -> ScanTargetDevViewModel.createDefault()
        // Integer in [65536, Int.MAX_VALUE]
        12 -> Random.nextInt(2147418112) + 65536
        13 -> {
            // Builds MinePersonalInfo from one path, added with the color brush as the third
            // argument and null as the fourth.
            val builder = c_2.a_2("MinePersonalInfo", 22.0f, 22.0f, 24.0f, 24.0f, 0L, 0, false, 224)
            val path = j1_2(1)
            path.b("M11.1,3.2C6.6,3.65 3.1,7.45 3.1,12.05C3.1,12.51 3.47,12.88 3.93,12.88H11.1V17.95C11.1,18.82 10.39,19.53 9.52,19.53C8.65,19.53 7.94,18.82 7.94,17.95C7.94,17.49 7.57,17.12 7.11,17.12C6.65,17.12 6.28,17.49 6.28,17.95C6.28,19.74 7.73,21.19 9.52,21.19C11.31,21.19 12.76,19.74 12.76,17.95V12.88H20.07C20.53,12.88 20.9,12.51 20.9,12.05C20.9,7.45 17.4,3.65 12.9,3.2V3.16C12.9,2.66 12.5,2.26 12,2.26C11.5,2.26 11.1,2.66 11.1,3.16V3.2ZM4.78,11.22C5.21,7.82 8.25,5.04 12,5.04C15.75,5.04 18.79,7.82 19.22,11.22H4.78Z")
            c_2.a_2.a(
                builder,
                path.d(),
                b1_2(l_2.h(4279835162L)),
                null,
                0.0f,
                0,
                0,
                0.0f,
                16374,
            )
            // b() is called only after the path has been added, and its result is what this branch
            // returns.
            builder.b()
        }
        14 -> KoinApplicationKt.n()
        15 -> KoinApplicationKt.c()
        16 -> KoinApplicationKt.a()
        17 -> RNGestureHandlerPackage.b()
        18 -> SpecialSDCardService.createService()
        // associateBy keeps the last option when two share a showPlat value.
        19 -> PlatformOptions.all.associateBy { it.showPlat }
        else -> SharedDefaults.fallback
    }
}
