/*
 * Holds many unrelated two-argument functions in one Function2 class, and the index fixed at
 * construction picks which body runs. Branches that take a Scope and a ParametersHolder are Koin
 * definitions: they resolve dependencies from the scope and build view models, data sources and
 * repositories. Other branches take a q0.l_2 first and convert or unwrap the second argument.
 * Others compare two UI states field by field, run a composable body, or fold over coroutine
 * context elements. No state is shared between calls except the index, so an instance can be
 * invoked any number of times.
 */
package app.di

import android.view.View

import androidx.compose.runtime.i1_2
import androidx.compose.runtime.s1_2
import androidx.compose.runtime.x2_2
import androidx.compose.ui.text.input.c0_2
import androidx.compose.ui.text.o0_2
import androidx.compose.ui.text.z_2
import androidx.lifecycle.r0_2

import com.facebook.react.bridge.DynamicFromMap
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ViewGroupDrawingOrderHelper
import com.dratanex.care.domain.repo.BleSessionRepository
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.care.domain.repo.EnvRepository
import com.dratanex.care.domain.repo.ProductRepository
import com.dratanex.care.domain.repo.AppSyncRepository
import com.dratanex.care.repo.device.BleDeviceScannerImpl
import com.dratanex.care.repo.di.SessionConfig
import com.dratanex.care.repo.impl.RTCXDeviceRepositoryImpl
import com.dratanex.care.repo.local.AssetDataSource
import com.dratanex.care.repo.local.ProductLocalDataSource
import com.dratanex.care.repo.remote.RTCXDeviceDetailRemoteDataSource
import com.dratanex.iot.connect.domain.PB610UseCase
import com.dratanex.iot.connect.ui.demo.DialogPriorityDemoScreen
import com.dratanex.iot.connect.viewModel.AppConfigViewModel
import com.dratanex.iot.connect.viewModel.DeviceSetupUiState
import com.dratanex.iot.connect.viewModel.EnvViewModel
import com.dratanex.iot.connect.viewModel.MineViewModel
import com.dratanex.iot.connect.viewModel.PB610DeviceLogRecodeViewModel
import com.dratanex.iot.connect.viewModel.ScanTargetDevUiState
import com.dratanex.iot.connect.viewModel.ScanTargetDevViewModel
import com.dratanex.rnmodule.di.createReactNativeViewModel

import kotlinx.coroutines.q1_2

import org.koin.core.error.DefinitionParameterException
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.ext.getFullName

/** Koin definitions and other two-argument lambdas, selected by [index]. */
class DefinitionFactory2(val index: Int) : Function2<Any?, Any?, Any?> {
    /**
     * Each branch casts p1 and p2 to the types it expects, so pairing an index with the wrong
     * argument types fails at runtime with ClassCastException. The caller must also cast the Any?
     * result back.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (index) {
            0 -> {
                val scope = p1 as Scope
                val params = p2 as ParametersHolder
                // Passing null for both the qualifier and the parameters resolves the unqualified
                // r0_2 definition. If no such definition is registered, Koin throws.
                val stateHandle = scope.get<r0_2>(null, null)
                // The String comes from the parameters passed at the injection site, not from the
                // scope. If none was passed, getOrNull gives null and the definition fails with
                // DefinitionParameterException, naming kotlin.String.
                val value = params.getOrNull<String>(String::class)
                    ?: throw DefinitionParameterException("No value found for type '${String::class.getFullName()}'")
                PB610DeviceLogRecodeViewModel(
                    stateHandle,
                    value,
                    scope.get<PB610UseCase>(null, null)
                )
            }
            1 -> {
                val scope = p1 as Scope
                val params = p2 as ParametersHolder
                ScanTargetDevViewModel.Companion
                ScanTargetDevViewModel(
                    scope.get<DeviceRepository>(null, null),
                    scope.get<ProductRepository>(null, null),
                    scope.get<BleSessionRepository>(null, null),
                    scope.get<r0_2>(null, null)
                )
            }
            2 -> {
                val scope = p1 as Scope
                val params = p2 as ParametersHolder
                AppConfigViewModel(
                    scope.get<r0_2>(null, null),
                    scope.get<AppSyncRepository>(null, null)
                )
            }
            3 -> {
                val scope = p1 as Scope
                val params = p2 as ParametersHolder
                EnvViewModel(
                    scope.get<r0_2>(null, null),
                    scope.get<EnvRepository>(null, null)
                )
            }
            4 -> {
                val scope = p1 as Scope
                val params = p2 as ParametersHolder
                MineViewModel(
                    scope.get<r0_2>(null, null)
                )
            }
            5 -> {
                // The array is positional: index 0 is text.b and index 1 is the z_2.a result for
                // text.a. Anything reading this value back depends on that order.
                val saverScope = p1 as q0.l_2
                val text = p2 as androidx.compose.ui.text.b_2
                val values = arrayOf<Any?>(
                    text.b,
                    z_2.a(text.a, z_2.b_4, saverScope)
                )
                jb.a_2.e(values)
            }
            6 -> {
                val saverScope = p1 as q0.l_2
                val value = p2 as m1.l_2
                // Both fields are wrapped by n1.n_2 and then converted with the same z_2.x, so the
                // two array slots go through the same path.
                val saver = z_2.x
                val values = arrayOf<Any?>(
                    z_2.a(n1.n_2(value.a), saver, saverScope),
                    z_2.a(n1.n_2(value.b), saver, saverScope)
                )
                jb.a_2.e(values)
            }
            7 -> {
                val saverScope = p1 as q0.l_2
                val list = p2 as List<*>
                // The ArrayList is presized to the input size. Each element is converted on its
                // own, so the output keeps the input's length and order. An empty list yields an
                // empty ArrayList, not null.
                val saved = ArrayList<Any?>(list.size)
                for (i in 0 until list.size) {
                    saved.add(z_2.a(list[i], z_2.c, saverScope))
                }
                saved
            }
            // This branch and the next two only cast the first argument. Each returns field a of
            // the second argument unchanged.
            8 -> {
                val saverScope = p1 as q0.l_2
                (p2 as m1.i_2).a
            }
            9 -> {
                val saverScope = p1 as q0.l_2
                (p2 as o0_2).a
            }
            10 -> {
                val saverScope = p1 as q0.l_2
                (p2 as m1.m_2.a_2).a
            }
            // Delegates directly to the library helpers. Argument order matters: the map comes
            // before the key, and the two views keep their given order.
            11 -> DynamicFromMap.e(p1 as ReadableMap, p2 as String)
            12 -> ViewGroupDrawingOrderHelper.b(p1 as View, p2 as View)
            13 -> {
                // Both arguments are only cast. The branch returns Unit without reading the
                // throwable, so the error goes no further.
                val context = p1 as kotlin.coroutines.d_2
                val error = p2 as Throwable
                Unit
            }
            14 -> {
                val composer = p1 as androidx.compose.runtime.i_2
                val changed = p2 as Int
                // The low bit of changed is passed as the first argument. The second argument is
                // false only when bits 0–1 equal 2. For example, changed=2 gives false, while
                // changed=3 gives true. When composer.r returns false, composer.J() runs and
                // DialogPriorityDemoScreen is skipped.
                if (composer.r(changed and 1, (changed and 3) != 2)) {
                    DialogPriorityDemoScreen(composer, 0)
                } else {
                    composer.J()
                }
                Unit
            }
            15 -> {
                val old = p1 as ScanTargetDevUiState
                val current = p2 as ScanTargetDevUiState
                // Only deviceList is compared with ==. Two states that differ in other fields
                // still count as equal here.
                old.deviceList == current.deviceList
            }
            16 -> {
                val old = p1 as DeviceSetupUiState
                val current = p2 as DeviceSetupUiState
                // Equality rests solely on screen; every other field of DeviceSetupUiState is
                // ignored.
                old.screen == current.screen
            }
            17 -> {
                val old = p1 as DeviceSetupUiState
                val current = p2 as DeviceSetupUiState
                // Both ssid and password must match. Other wifiConfigState fields and the rest of
                // the state are ignored.
                old.wifiConfigState.ssid == current.wifiConfigState.ssid &&
                    old.wifiConfigState.password == current.wifiConfigState.password
            }
            18 -> kotlinx.coroutines.debug.internal.a_2.b_2(p1, p2)
            19 -> {
                // Counts matching context elements; a count of zero yields the element itself
                var countOrElement = p1
                val element = p2 as kotlin.coroutines.d_2.a_2
                if (element is q1_2) {
                    // Trace: a matching element with p1=null gives 2, with p1=0 gives the element,
                    // and with p1=2 gives 3. If p1 is a non-Int value, it counts as 1 and becomes
                    // 2. Non-matching elements return p1 unchanged.
                    val count = countOrElement as? Int ?: 1
                    countOrElement = if (count == 0) element else count + 1
                }
                countOrElement
            }
            20 -> {
                val scope = p1 as Scope
                val params = p2 as ParametersHolder
                // Needs both ProductRepository and BleSessionRepository to be registered in the
                // same Koin graph.
                BleDeviceScannerImpl(
                    scope.get<ProductRepository>(null, null),
                    scope.get<BleSessionRepository>(null, null)
                )
            }
            21 -> {
                val scope = p1 as Scope
                val params = p2 as ParametersHolder
                ProductLocalDataSource(
                    scope.get<SessionConfig>(null, null)
                )
            }
            22 -> {
                val scope = p1 as Scope
                val params = p2 as ParametersHolder
                // Takes nothing from the scope or the parameters. Each invocation constructs a new
                // object.
                RTCXDeviceDetailRemoteDataSource()
            }
            23 -> {
                val scope = p1 as Scope
                val params = p2 as ParametersHolder
                // Resolves RTCXDeviceDetailRemoteDataSource from the scope, so a definition for it
                // must exist; branch 22 constructs that type.
                RTCXDeviceRepositoryImpl(
                    scope.get<RTCXDeviceDetailRemoteDataSource>(null, null)
                )
            }
            24 -> {
                val scope = p1 as Scope
                val params = p2 as ParametersHolder
                AssetDataSource()
            }
            25 -> {
                val saverScope = p1 as q0.l_2
                val state = p2 as i1_2
                // The type check runs before the value is read, so any other MutableState
                // implementation fails at once with IllegalArgumentException.
                if (state !is androidx.compose.runtime.snapshots.p_2<*>) {
                    throw IllegalArgumentException("If you use a custom MutableState implementation you have to write a custom Saver and pass it as a saver param to rememberSaveable()")
                }
                val value = state.value
                @Suppress("UNCHECKED_CAST")
                val saved = (c0_2.d.a as Function2<Any?, Any?, Any?>).invoke(saverScope, value)
                // A non-null result is wrapped in s1_2 together with state.a(). A null result
                // makes the whole branch return null.
                if (saved != null) {
                    @Suppress("UNCHECKED_CAST")
                    s1_2(saved, state.a() as x2_2<Any?>)
                } else {
                    null
                }
            }
            26 -> {
                val saverScope = p1 as q0.l_2
                // Returns the second argument unchanged, as an identity conversion.
                p2
            }
            else -> createReactNativeViewModel(p1 as Scope, p2 as ParametersHolder)
        }
    }
}
