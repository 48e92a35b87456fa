package app.di

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.lazy.i0_2
import androidx.compose.foundation.text.k2_2
import androidx.compose.runtime.i_2
import androidx.compose.ui.text.b0_2
import androidx.compose.ui.text.f_2
import androidx.compose.ui.text.font.o_2
import androidx.compose.ui.text.p_2
import androidx.compose.ui.text.s_2
import androidx.compose.ui.text.z_2
import androidx.lifecycle.SavedStateHandle

import com.facebook.react.bridge.DynamicFromMap
import com.facebook.react.bridge.ReadableMap
import com.dratanex.care.domain.repo.DeviceRepository
import com.dratanex.care.domain.repo.EnvRepository
import com.dratanex.care.repo.device.BindRepositoryImpl
import com.dratanex.care.repo.device.datasource.RTXCDeviceConnectManager
import com.dratanex.care.repo.impl.DeviceRepositoryImpl
import com.dratanex.care.repo.impl.EnvRepositoryImpl
import com.dratanex.care.repo.local.DeviceLocalDataSource
import com.dratanex.care.repo.local.MockDeviceLocalDataSource
import com.dratanex.device.mqtt.MqttDeviceSessionRepository
import com.dratanex.device.mqtt.core.MqttAppManager
import com.dratanex.iot.connect.domain.PB610UseCase
import com.dratanex.iot.connect.ui.dev.bind.ScanDeviceActivity
import com.dratanex.iot.connect.viewModel.EnvInfoViewModel
import com.dratanex.iot.connect.viewModel.MainViewModel
import com.dratanex.iot.connect.viewModel.PB610DeviceDetailViewModel
import com.dratanex.iot.connect.viewModel.ScanDeviceUiState
import app.auth.AuthManager
import app.device.cloud.CloudDeviceDao
import app.device.cloud.CloudDeviceService
import intl.LocaleHolder
import saveable.ComposeScope
import saveable.StateHolder
import style.AlignValue
import style.BreakValue
import style.DecorationValue
import style.DirectionValue
import style.HyphensValue
import unit.PackedValue
import app.unit.UnitType
import util.CollectionUtils
import prefs.WallpaperStore

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CopyableThreadContextElement

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Shared two-argument function: [kind] selects which Koin definition,
 * state saver or callback body runs.
 */
class DefinitionDispatcher(@JvmField val kind: Int) : Function2<Any?, Any?, Any?> {
        /**
         * Each branch casts both arguments to the types that kind expects, so a mismatched kind
         * and argument pair throws ClassCastException. Kinds not listed fall through to the else
         * branch.
         */
        override fun invoke(p1: Any?, p2: Any?): Any? {
            when (kind) {
                18 -> {
                    // No dependencies are resolved. The casts only check the argument types.
                    @Suppress("UNUSED_VARIABLE") val scope = p1 as Scope
                    @Suppress("UNUSED_VARIABLE") val params = p2 as ParametersHolder
                    return BindRepositoryImpl()
                }
                19 -> {
                    val scope = p1 as Scope
                    @Suppress("UNUSED_VARIABLE") val params = p2 as ParametersHolder
                    // scope.get throws if DeviceLocalDataSource or AuthManager has no definition
                    // in this scope.
                    return MockDeviceLocalDataSource(
                        scope.get<DeviceLocalDataSource>(),
                        scope.get<AuthManager>()
                    )
                }

                20 -> {
                    val scope = p1 as Scope
                    @Suppress("UNUSED_VARIABLE") val params = p2 as ParametersHolder
                    return RTXCDeviceConnectManager(
                        scope.get<MqttAppManager>(),
                        scope.get<MqttDeviceSessionRepository>()
                    )
                }

                21 -> {
                    val scope = p1 as Scope
                    @Suppress("UNUSED_VARIABLE") val params = p2 as ParametersHolder
                    return DeviceRepositoryImpl(
                        scope.get<CloudDeviceService>(),
                        scope.get<CloudDeviceDao>(),
                        scope.get<AuthManager>()
                    )
                }

                22 -> {
                    @Suppress("UNUSED_VARIABLE") val scope = p1 as Scope
                    @Suppress("UNUSED_VARIABLE") val params = p2 as ParametersHolder
                    // Built with no dependencies, so the scope is never queried.
                    return EnvRepositoryImpl()
                }

                0 -> {
                    val scope = p1 as Scope
                    // This is the only Koin definition here that reads a parameter. The caller
                    // must supply a String in the ParametersHolder.
                    val params = p2 as ParametersHolder
                    // Referencing the companion makes sure it is initialized before the
                    // constructor runs.
                    PB610DeviceDetailViewModel.Companion
                    return PB610DeviceDetailViewModel(
                        scope.get<SavedStateHandle>(),
                        params.get<String>(),
                        scope.get<DeviceRepository>(),
                        scope.get<PB610UseCase>()
                    )
                }

                1 -> {
                    val scope = p1 as Scope
                    @Suppress("UNUSED_VARIABLE") val params = p2 as ParametersHolder
                    return PB610UseCase(
                        scope.get<DeviceRepository>(),
                        scope.get<WallpaperStore>()
                    )
                }

                2 -> {
                    val scope = p1 as Scope
                    @Suppress("UNUSED_VARIABLE") val params = p2 as ParametersHolder
                    return EnvInfoViewModel(
                        scope.get<EnvRepository>(),
                        scope.get<SavedStateHandle>()
                    )
                }

                3 -> {
                    val scope = p1 as Scope
                    @Suppress("UNUSED_VARIABLE") val params = p2 as ParametersHolder
                    MainViewModel.Companion
                    return MainViewModel(scope.get<SavedStateHandle>())
                }

                15 -> {
                    val oldState = p1 as ScanDeviceUiState
                    val newState = p2 as ScanDeviceUiState
                    ScanDeviceActivity.Companion
                    // Only deviceList is compared. States that differ in other fields count as
                    // equal.
                    return oldState.deviceList == newState.deviceList
                }

                16 -> {
                    val acc = p1 as Boolean
                    val element = p2 as CoroutineContext.Element
                    // Fold step: once the accumulator is true it stays true, so the result is true
                    // if any element is a CopyableThreadContextElement.
                    return acc || element is CopyableThreadContextElement<*>
                }

                // Identity: returns the first argument and ignores the second.
                17 -> return p1

                23 -> {
                    @Suppress("UNUSED_VARIABLE") val scope = p1 as ComposeScope
                    val holder = p2 as StateHolder
                    val savedStates = holder.savedStates
                    // Store each registry's saved values, dropping keys that saved nothing
                    holder.registries.forEach { key, registry ->
                        val saved = registry.performSave()
                        // An empty save removes the key so a value left from an earlier save does
                        // not come back on restore.
                        if (saved.isEmpty()) {
                            savedStates.remove(key)
                        } else {
                            savedStates[key] = saved
                        }
                    }
                    // Returns null rather than an empty map when no registry saved anything, so
                    // nothing empty is stored.
                    return if (!savedStates.isEmpty()) savedStates else null
                }

                24 -> {
                    @Suppress("UNUSED_VARIABLE") val context = p1 as CoroutineContext
                    @Suppress("UNUSED_VARIABLE") val throwable = p2 as Throwable
                    // Uses neither the context nor the throwable and returns Unit.
                    return Unit
                }

                14 -> {
                    @Suppress("UNUSED_VARIABLE") val context = p1 as CoroutineContext
                    @Suppress("UNUSED_VARIABLE") val throwable = p2 as Throwable
                    // Same as kind 24: both arguments are ignored and Unit is returned.
                    return Unit
                }

                4 -> {
                    @Suppress("UNUSED_VARIABLE") val scope = p1 as ComposeScope
                    val it = p2 as i0_2
                    // Order matters: h() comes first and i() second.
                    return CollectionUtils.listOf(it.h(), it.i())
                }

                5 -> {
                    @Suppress("UNUSED_VARIABLE") val scope = p1 as ComposeScope
                    val it = p2 as k2_2
                    // The second item is true only when the orientation is Vertical.
                    return CollectionUtils.listOf(it.a.e(), (it.f.value === Orientation.Vertical))
                }

                6 -> {
                    val composer = p1 as i_2
                    val changed = p2 as Int
                    // Empty composable body: only skip when nothing changed
                    if (!composer.r(changed and 1, (changed and 3) != 2)) {
                        composer.J()
                    }
                    return Unit
                }

                7 -> {
                    @Suppress("UNUSED_VARIABLE") val scope = p1 as ComposeScope
                    val it = p2 as o_2
                    return it.a
                }

                8 -> {
                    @Suppress("UNUSED_VARIABLE") val scope = p1 as ComposeScope
                    val it = (p2 as UnitType).value
                    // The result type varies: Int 0 or 1 for the two matches, Boolean false
                    // otherwise, so callers must accept Any.
                    return if (UnitType.matches(it, 8589934592L)) 0
                    else if (UnitType.matches(it, 4294967296L)) 1
                    else false
                }

                9 -> {
                    @Suppress("UNUSED_VARIABLE") val scope = p1 as ComposeScope
                    val it = p2 as LocaleHolder
                    // Saved as a language tag string, so the locale can be rebuilt from text.
                    return it.locale.toLanguageTag()
                }

                10 -> {
                    @Suppress("UNUSED_VARIABLE") val scope = p1 as ComposeScope
                    val it = p2 as DecorationValue.Holder
                    return it.value
                }

                11 -> {
                    val scope = p1 as ComposeScope
                    val it = p2 as p_2
                    // Entries are positional. A restore must read these nine items back in this
                    // same order.
                    return CollectionUtils.arrayListOf(
                        z_2.a(AlignValue(it.a), z_2.s, scope),
                        z_2.a(DirectionValue(it.b), z_2.t, scope),
                        z_2.a(PackedValue(it.c), z_2.x, scope),
                        z_2.a(it.d, z_2.m, scope),
                        z_2.a(
                            it.e, b0_2.a, scope),
                        z_2.a(
                            it.f, z_2.C, scope),
                        z_2.a(BreakValue(it.g), b0_2.c, scope),
                        z_2.a(HyphensValue(it.h_2), z_2.u, scope),
                       z_2.a(it.i, b0_2.d, scope))
                }

                12 -> {
                    val scope = p1 as ComposeScope
                    val it = p2 as s_2
                    // Two items: the raw a field first, then the saved form of b.
                    return CollectionUtils.arrayListOf(
                        it.a,
                        z_2.a(
                            f_2(it.b),
                            b0_2.b, scope))
                }

                // Wraps the value stored under the given key of the map as a Dynamic.
                13 -> return DynamicFromMap.create(p1 as ReadableMap, p2 as String)

                else -> {
                    @Suppress("UNUSED_VARIABLE") val context = p1 as CoroutineContext
                    @Suppress("UNUSED_VARIABLE") val throwable = p2 as Throwable
                    // Unknown kinds are treated as a context-and-throwable call that does nothing.
                    return Unit
                }
            }
        }
    }
