/*
 * Maps the integer code a to one value per invoke call: codes 0 to 19 each produce a fixed kind of
 * result, such as a reflected SQLite method, sorted coil components, locales, Koin lookups, a
 * two-path vector image or a compiled pattern, and any other code returns
 * DeviceEntityMgr.createDefault(). Codes 0 and 2 return null. The constructor's code is the only
 * state, and every call reruns its branch.
 */
package androidx.compose.runtime.tooling

import android.database.sqlite.SQLiteTransactionListener
import android.os.CancellationSignal
import androidx.compose.runtime.j1_2
import androidx.compose.ui.graphics.b1_2
import androidx.compose.ui.graphics.vector.c_2
import coil3.util.FetcherServiceLoaderTarget
import com.facebook.imagepipeline.cache.l_2
import com.ixleto.iot.appsdk.libthing.CloudPanelDevice
import com.ixleto.iot.appsdk.libuserdevicemgr.DeviceEntityMgr
import com.dratanex.care.domain.repo.BaseRefreshingRepository
import com.dratanex.care.repo.di.RepositoryModule
import com.dratanex.care.repo.local.DeviceLocalDataSource
import com.dratanex.device.mqtt.MqttDeviceSessionRepository
import com.dratanex.device.mqtt.adapter.ugiot.adapter.UgMqttSdkAdapter
import kotlin.Function0
import holder.IntHolder
import java.lang.reflect.Method
import java.util.Arrays
import java.util.Locale
import java.util.ServiceConfigurationError
import java.util.regex.Pattern
import options.PlatformOptions
import org.koin.compose.KoinApplicationKt
import org.koin.core.context.GlobalContext

/**
 * a is fixed at construction and is the only input invoke reads.
 */
class j_2(
    @JvmField val a: Int,
) : Function0 {
    override fun invoke(): Any? = when (a) {
        0 -> null
        // Looks up beginTransaction(int, SQLiteTransactionListener, int, CancellationSignal) on
        // the return type of the Method held by the lazy c_2.c. If that lazy value is not a
        // Method, the safe calls give null, and any thrown failure also becomes null through
        // getOrNull.
        1 -> kotlin.runCatching {
            ((androidx.sqlite.db.framework.c_2.c as Lazy<*>).value as? Method)?.returnType?.getDeclaredMethod(
                "beginTransaction",
                java.lang.Integer.TYPE,
                SQLiteTransactionListener::class.java,
                java.lang.Integer.TYPE,
                CancellationSignal::class.java,
            )
        }.getOrNull()
        2 -> null
        // Sorts the lazy list with the comparator from o_2(0) and keeps each element's a() result
        // in that order.
        3 -> (coil3.util.r_2.b.value as List<coil3.util.e_2>)
            .sortedWith(coil3.o_2(0))
            .map { it.a() }
        4 -> coil3.network.b_2.a
        5 -> {
            // Fixed list of the bundled fetcher service
            val iterator = try {
                Arrays.asList<FetcherServiceLoaderTarget<*>>(coil3.network.okhttp.internal.d_2()).iterator()
            } catch (e: Throwable) {
                // Any failure while building the one-element list or its iterator is rethrown as
                // ServiceConfigurationError, carrying the original message and cause.
                throw ServiceConfigurationError(e.message, e)
            }
            // The iterator is drained into a list before c_2.a receives it.
            coil3.util.c_2.a(iterator.asSequence().toList())
        }
        6 -> BaseRefreshingRepository.createScope()
        7 -> DeviceLocalDataSource.createDefault()
        8 -> Locale.forLanguageTag("ko")
        9 -> Locale.forLanguageTag("id")
        10 -> UgMqttSdkAdapter.generateClientIdTerminalFailure()
        // Resolves MqttDeviceSessionRepository from the object that b_2.r returns for
        // GlobalContext, passing null for both trailing arguments.
        11 -> android.support.v4.media.b_2.r(GlobalContext)
            .get<MqttDeviceSessionRepository>(MqttDeviceSessionRepository::class, null, null)
        12 -> {
            // Builds MineSystemPeManagement from two paths. Each path is added with null as the
            // third argument, the color brush as the fourth and 1.8f, first the outer path and
            // then the inner one.
            val builder = c_2.a_2("MineSystemPeManagement", 22.0f, 22.0f, 22.0f, 22.0f, 0L, 0, false, 224)
            val outerPath = j1_2(1)
            outerPath.b("M7.15,9.28H5.225C4.715,9.28 4.225,9.485 3.865,9.852C3.503,10.218 3.3,10.715 3.3,11.234V18.072C3.3,18.591 3.503,19.088 3.865,19.454C4.225,19.821 4.715,20.026 5.225,20.026H16.775C17.285,20.026 17.775,19.821 18.135,19.454C18.497,19.088 18.7,18.591 18.7,18.072V11.234C18.7,10.715 18.497,10.218 18.135,9.852C17.775,9.485 17.285,9.28 16.775,9.28H14.85M7.15,9.28V6.346C7.15,5.309 7.556,4.314 8.278,3.58C9,2.846 9.979,2.434 11,2.434C12.021,2.434 13,2.846 13.722,3.58C14.444,4.314 14.85,5.309 14.85,6.346V9.28M7.15,9.28H14.85")
            c_2.a_2.a(builder, outerPath.d(), null, b1_2(l_2.h(4279835162L)), 1.8f, 1, 1, 0.0f, 15446)
            val innerPath = j1_2(1)
            innerPath.b("M11,12.95V15.7")
            c_2.a_2.a(builder, innerPath.d(), null, b1_2(l_2.h(4279835162L)), 1.8f, 1, 1, 0.0f, 15446)
            // b() runs only after both paths are added.
            builder.b()
        }
        // Matches one hyphen, slash or space, so splitting "a-b/c d" gives a, b, c and d.
        13 -> Pattern.compile("[-/ ]")
        14 -> KoinApplicationKt.q()
        // A new MmkvStorageProvider is constructed on every call.
        15 -> com.dratanex.storage.internal.MmkvStorageProvider()
        16 -> RepositoryModule.createDefault()
        // Each call returns a fresh IntHolder starting at 0.
        17 -> IntHolder(0)
        // associateBy keeps the last option when two share a displayName.
        18 -> PlatformOptions.all.associateBy { it.displayName }
        19 -> CloudPanelDevice.createDefault()
        else -> DeviceEntityMgr.createDefault()
    }
}
