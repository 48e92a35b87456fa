/*
 * Packs about twenty unrelated single-argument callbacks into one Function1 class. The constructor
 * fixes a captured value and an integer kind, and each invoke casts both the captured value and
 * its argument to the types that kind expects, then runs that branch. Branches share no state with
 * each other. Kinds 4, 5 and 13 change the captured object itself, so repeated calls on one
 * instance see earlier effects. Any kind without its own branch falls through to a tag identity
 * check.
 */
package app.lambda

import android.util.Log
import androidx.compose.animation.core.`TransitionKt$b`
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.g_2
import androidx.compose.animation.core.k_2
import androidx.compose.foundation.gestures.ScrollableContainerNode
import androidx.compose.foundation.layout.c1_2
import androidx.compose.foundation.layout.e2
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.foundation.text.v1_2
import androidx.compose.foundation.w1_2
import androidx.compose.ui.input.pointer.q_2
import androidx.compose.ui.layout.i1_2
import androidx.compose.ui.layout.t_2
import androidx.compose.ui.layout.u1_2
import androidx.compose.ui.platform.z0_2
import androidx.compose.ui.unit.LayoutDirection
import app.di.ConnectorFunction
import app.di.DefinitionDispatcher
import app.di.DefinitionFactory
import app.di.FactoryFunction
import app.di.KoinDefinitions
import app.di.ModuleBoundDefinition
import app.di.ModuleBoundFactory
import app.di.ModuleFunction
import app.di.MultiLambda
import app.di.ScopeDefinitions
import app.geometry.Bounds
import app.caldatro.BridgelessEngine
import app.caldatro.ReactSurfaceRegistry
import app.serial.SerialDescriptorBuilder
import app.serializer.SingletonSerializer
import app.service.ModuleService
import app.tagging.TaggedEntry
import app.unit.OffsetMath
import coil3.disk.DiskLruCache
import com.facebook.react.common.JavascriptException
import com.facebook.react.views.scroll.ReactScrollViewHelper
import com.dratanex.care.domain.model.HomeDevice
import com.dratanex.care.repo.di.RepoSessionScope
import com.dratanex.device.mqtt.adapter.ugiot.adapter.UgMqttSdkAdapter
import com.dratanex.iot.connect.di.AppModule
import com.dratanex.iot.connect.domain.PB610UseCase
import com.dratanex.iot.connect.manager.PowerBankBleManager
import com.dratanex.iot.connect.manager.PowerBankDataManager
import com.dratanex.iot.connect.ui.fragment.home.DevicesFragment
import com.dratanex.iot.connect.ui.user.UiUtils
import com.dratanex.iot.connect.viewModel.AboutViewModel
import com.dratanex.iot.connect.viewModel.AppConfigViewModel
import com.dratanex.iot.connect.viewModel.BleDeviceSetupViewModel
import com.dratanex.iot.connect.viewModel.CancelWithdrawViewModel
import com.dratanex.iot.connect.viewModel.ChangePasswordViewModel
import com.dratanex.iot.connect.viewModel.DevicesViewModel
import com.dratanex.iot.connect.viewModel.EnvInfoViewModel
import com.dratanex.iot.connect.viewModel.EnvViewModel
import com.dratanex.iot.connect.viewModel.FeedbackViewModel
import com.dratanex.iot.connect.viewModel.ForgotPasswordViewModel
import com.dratanex.iot.connect.viewModel.HomeViewModel
import com.dratanex.iot.connect.viewModel.LanguageSetVM
import com.dratanex.iot.connect.viewModel.LoginViewModel
import com.dratanex.iot.connect.viewModel.MainViewModel
import com.dratanex.iot.connect.viewModel.MineViewModel
import com.dratanex.iot.connect.viewModel.PB610BatteryInfoViewModel
import com.dratanex.iot.connect.viewModel.PB610DeviceBindViewModel
import com.dratanex.iot.connect.viewModel.PB610DeviceChargeModeSetViewModel
import com.dratanex.iot.connect.viewModel.PB610DeviceDetailViewModel
import com.dratanex.iot.connect.viewModel.PB610DeviceLogRecodeViewModel
import com.dratanex.iot.connect.viewModel.PB610ScreenSettingsViewModel
import com.dratanex.iot.connect.viewModel.PB610SettingsViewModel
import com.dratanex.iot.connect.viewModel.PersonalCenterViewModel
import com.dratanex.iot.connect.viewModel.RegisterViewModel
import com.dratanex.iot.connect.viewModel.ScanDeviceViewModel
import com.dratanex.iot.connect.viewModel.ScanTargetDevViewModel
import com.dratanex.iot.connect.viewModel.WifiRebuildViewModel
import com.dratanex.iot.connect.viewModel.pipeline.BleDeviceSetupPipelineViewModel
import com.dratanex.permission.BlePermissions
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref
import org.koin.core.module.Module
import org.koin.plugin.module.dsl.buildFactory
import org.koin.plugin.module.dsl.buildViewModel
import org.koin.plugin.module.dsl.scope
import org.koin.plugin.module.dsl.typeQualifier

/**
 * Single-argument callback that runs one of several small bodies, chosen by [kind],
 * on the [captured] value.
 */
class DispatchingLambda(val captured: Any?, val kind: Int) : Function1<Any?, Any?> {

    /**
     * Every branch uses unchecked as casts, so a captured value or argument of the wrong type for
     * the chosen kind throws ClassCastException instead of returning null. Branches that only have
     * side effects return Unit, so every result still fits Any?.
     */
    override fun invoke(obj: Any?): Any? {
        return when (kind) {
            // Reads the byte at index obj and prints it as two uppercase hex digits. Masking with
            // 0xff turns a negative byte such as -1 into 255, giving FF instead of a sign-extended
            // value. An index outside the array throws.
            0 -> String.format("%02X", (captured as ByteArray)[obj as Int].toInt() and 0xff)
            1 -> {
                // Registers the app's factories, view models and the repository session scope.
                val appModule = captured as AppModule
                val module = obj as Module
                // Each definition gets its own pairing of a definition class and an integer. The
                // same class appears with several numbers (ModuleFunction with 0 to 4, for
                // example), so the number is what tells those definitions apart; changing one
                // changes what that type is bound to.
                module.buildFactory(PB610UseCase::class, null, DefinitionDispatcher(1))
                module.buildFactory(PowerBankDataManager::class, null, FactoryFunction(0))
                module.buildViewModel(AboutViewModel::class, null, KoinDefinitions(0.toByte(), 2))
                module.buildViewModel(AppConfigViewModel::class, null, ModuleFunction(2))
                module.buildViewModel(BleDeviceSetupViewModel::class, null, MultiLambda(0.toByte(), 2))
                module.buildViewModel(CancelWithdrawViewModel::class, null, ConnectorFunction(0.toByte(), 2))
                module.buildViewModel(ChangePasswordViewModel::class, null, DefinitionFactory(2))
                module.buildViewModel(DevicesViewModel::class, null, FactoryFunction(2))
                module.buildViewModel(EnvInfoViewModel::class, null, DefinitionDispatcher(2))
                module.buildViewModel(EnvViewModel::class, null, ModuleFunction(3))
                module.buildViewModel(FeedbackViewModel::class, null, KoinDefinitions(0.toByte(), 3))
                module.buildViewModel(ForgotPasswordViewModel::class, null, ConnectorFunction(0.toByte(), 3))
                module.buildViewModel(HomeViewModel::class, null, KoinDefinitions(0.toByte(), 4))
                module.buildViewModel(LanguageSetVM::class, null, DefinitionFactory(3))
                module.buildViewModel(LoginViewModel::class, null, FactoryFunction(3))
                module.buildViewModel(MainViewModel::class, null, DefinitionDispatcher(3))
                module.buildViewModel(MineViewModel::class, null, ModuleFunction(4))
                module.buildViewModel(PB610BatteryInfoViewModel::class, null, MultiLambda(0.toByte(), 4))
                module.buildViewModel(PB610DeviceBindViewModel::class, null, KoinDefinitions(0.toByte(), 0))
                module.buildViewModel(PB610DeviceChargeModeSetViewModel::class, null, DefinitionFactory(0))
                module.buildViewModel(PB610DeviceDetailViewModel::class, null, DefinitionDispatcher(0))
                module.buildViewModel(PB610DeviceLogRecodeViewModel::class, null, ModuleFunction(0))
                module.buildViewModel(PB610ScreenSettingsViewModel::class, null, MultiLambda(0.toByte(), 0))
                module.buildViewModel(PB610SettingsViewModel::class, null, ConnectorFunction(0.toByte(), 0))
                module.buildViewModel(PersonalCenterViewModel::class, null, KoinDefinitions(0.toByte(), 1))
                module.buildViewModel(RegisterViewModel::class, null, DefinitionFactory(1))
                module.buildViewModel(ScanDeviceViewModel::class, null, FactoryFunction(1))
                module.buildViewModel(ScanTargetDevViewModel::class, null, ModuleFunction(1))
                module.buildViewModel(WifiRebuildViewModel::class, null, MultiLambda(0.toByte(), 1))
                module.buildViewModel(BleDeviceSetupPipelineViewModel::class, null, ConnectorFunction(0.toByte(), 1))
                // Only these two definitions receive appModule itself, passed together with the
                // integer.
                module.buildFactory(PowerBankBleManager::class, null, ModuleBoundFactory(appModule, 0))
                module.buildFactory(ModuleService::class, null, ModuleBoundDefinition(appModule, 0))
                // The scope is keyed by the type qualifier of RepoSessionScope, and its contents
                // come from ScopeDefinitions(0) rather than from the top-level calls above.
                module.scope(typeQualifier(RepoSessionScope::class), ScopeDefinitions(0))
                Unit
            }
            2 -> {
                val animation = obj as g_2
                (captured as e2).invoke(animation.e.value, (animation.f as k_2).a)
                Unit
            }
            // Ignores obj and builds a new object from the captured Transition on every call, so
            // callers never share an instance.
            3 -> `TransitionKt$b`(captured as Transition<*>)
            4 -> {
                val booleanRef = captured as Ref.BooleanRef
                // Latches the flag. While it is false, the node's p decides; once it is true it
                // stays true, and later arguments are neither cast nor read. For nodes whose p is
                // false, true, false, the calls return true, false, false.
                val stop = if (!booleanRef.element) (obj as ScrollableContainerNode).p else true
                booleanRef.element = stop
                !stop
            }
            5 -> {
                // Applies a scroll delta, clamped to the scrollable range, keeping the fractional rest.
                val scrollState = captured as w1_2
                val delta = obj as Float
                val value = scrollState.a
                // Adds the fraction left over from the previous call, so small deltas accumulate.
                // For example, value 10, delta 0.4 and leftover 0.3 give 10.7.
                val absolute = value.intValue + delta + scrollState.f
                val clamped = lg.m_2.r(absolute, 0.0f, scrollState.e.intValue.toFloat())
                // Exact float equality with the input of the call above decides which value is
                // returned at the end.
                val unchanged = absolute == clamped
                val consumed = clamped - value.intValue
                // With value 10 and absolute 10.7 left as is, consumed is 0.7 and rounded is 1.
                // The position becomes 11 and the stored leftover becomes -0.3, which the next
                // call then subtracts.
                val rounded = Math.round(consumed)
                value.f(value.intValue + rounded)
                scrollState.f = consumed - rounded
                // When absolute came back unchanged, the caller is told the whole delta was used.
                // Otherwise it gets consumed, which also includes the previous leftover and so can
                // differ from what the caller asked for.
                if (!unchanged) consumed else delta
            }
            6 -> {
                // Mirrors the x position for right-to-left layouts.
                val placeable = captured as i1_2
                val scope = obj as i1_2.a_2
                // Mirroring needs both a direction other than Ltr and a nonzero g(). When g() is
                // 0, the else path places the content at its plain offset even in right-to-left
                // layouts.
                if (scope.e() != LayoutDirection.Ltr && scope.g() != 0) {
                    // With g() of 300 and placeable.a of 100, x is 200.
                    val x = scope.g() - placeable.a
                    val y = 0
                    i1_2.a_2.b(scope, placeable)
                    // The packed Long holds x - y in its high 32 bits and y in its low 32 bits,
                    // and is then combined with placeable.e. Because y is 0, the low half is 0 and
                    // only the horizontal part moves.
                    placeable.o0(
                        OffsetMath.add((y.toLong() and 0xffffffffL) or ((x - y).toLong() shl 32), placeable.e),
                        0.0f,
                        null
                    )
                } else {
                    i1_2.a_2.b(scope, placeable)
                    // Adding 0L leaves placeable.e as the position.
                    placeable.o0(OffsetMath.add(0L, placeable.e), 0.0f, null)
                }
                Unit
            }
            7 -> {
                val paddingValues = captured as c1_2
                (obj as z0_2).b.b(paddingValues, "paddingValues")
                Unit
            }
            8 -> {
                (captured as androidx.compose.foundation.text.contextmenu.internal.d_2).h_2?.invalidateContentRect()
                Unit
            }
            9 -> {
                (obj as (Any?) -> Any?).invoke(captured)
                Unit
            }
            10 -> {
                val v1_2Var = captured as v1_2
                val change = obj as q_2
                v1_2Var.d(androidx.compose.ui.input.pointer.k_2.f(change, false))
                // Runs after the call above has read the change, so that read sees the change
                // before a() is called on it.
                change.a()
                Unit
            }
            11 -> {
                val textFieldSelectionManager = captured as TextFieldSelectionManager
                val coordinates = obj as t_2
                // Read up front, even on paths that end up returning null.
                val bounds = textFieldSelectionManager.m()
                // Stays null when there is no state or no last coordinates. It becomes Bounds.ZERO
                // when either set of coordinates returns false from b(). Otherwise it is a rect
                // built from the translated top-left and the size of bounds.
                var result: Bounds? = null
                val state = textFieldSelectionManager.d
                if (state != null) {
                    val lastCoordinates = state.c()
                    if (lastCoordinates != null) {
                        result = if (lastCoordinates.b() && coordinates.b()) {
                            val topLeft = bounds.topLeft()
                            // The top-left goes through coordinates.n together with
                            // lastCoordinates, while the size of bounds is copied through
                            // unchanged.
                            UiUtils.toRect(coordinates.n(u1_2.c(lastCoordinates), topLeft), bounds.size())
                        } else {
                            Bounds.ZERO
                        }
                    }
                }
                result
            }
            12 -> throw NotImplementedError()
            13 -> {
                (captured as DiskLruCache).l = true
                Unit
            }
            14 -> ReactScrollViewHelper.b(captured as ReactScrollViewHelper.ScrollListener, obj as WeakReference<*>)
            // Whatever logRetirementFailure returns is passed back as this callback's result.
            15 -> UgMqttSdkAdapter.logRetirementFailure(captured as UgMqttSdkAdapter, obj as Throwable)
            16 -> {
                val fragment = captured as DevicesFragment
                val homeDevice = obj as HomeDevice
                // When the device asks for BLE permission, the actions appear only if
                // BlePermissions.check passes for the hosting activity, and nothing is shown
                // otherwise. requireActivity throws if the fragment is not attached. The branch
                // returns true in every case.
                if (homeDevice.requestBlePermission) {
                    val activity = fragment.requireActivity()
                    if (BlePermissions.check(activity)) {
                        fragment.showDeviceActions(homeDevice)
                    }
                } else {
                    fragment.showDeviceActions(homeDevice)
                }
                true
            }
            17 -> {
                val moduleId = (captured as BridgelessEngine).moduleId
                val exception = obj as Exception
                // Only JavascriptException is absorbed here. Any other exception is logged and
                // rethrown to the caller.
                if (exception !is JavascriptException) {
                    Log.e("BridgelessRnEngine", "Native RN host exception, rethrow to surface it: " + moduleId, exception)
                    throw exception
                }
                Log.e("BridgelessRnEngine", "Intercepted fatal RN JS exception (not rethrown): " + moduleId, exception)
                // With no callback registered for moduleId, the exception is only logged, under
                // two tags. With one registered, it is posted to the main handler, so the callback
                // runs on the main looper rather than on the current thread.
                if (ReactSurfaceRegistry.callbacks[moduleId] == null) {
                    Log.e("DratanexRnFlow", "[异常总线] " + ("致命 JS 异常但无载体监听: " + moduleId + ": " + exception.message), null)
                    Log.e("RnFatalExceptionBus", "fatal JS exception with no carrier listening: " + moduleId, exception)
                } else {
                    Log.e("DratanexRnFlow", "[异常总线] " + ("致命 JS 异常，切主线程投递载体: " + moduleId + ": " + exception.message), null)
                    ReactSurfaceRegistry.mainHandler.post(androidx.activity.b_2(4, moduleId, exception))
                }
                Unit
            }
            18 -> {
                // Renders an entry as key=value, writing (this Map) for a key or value that is the
                // captured map itself, which keeps a map containing itself from recursing
                // endlessly. A null key or value prints as null. For example, key a and value 1
                // give a=1.
                val entry = obj as Map.Entry<*, *>
                val builder = StringBuilder()
                val key = entry.key
                val keyPart = builder.append(if (key === captured) "(this Map)" else key.toString()).append('=')
                val value = entry.value
                keyPart.append(if (value !== captured) value.toString() else "(this Map)").toString()
            }
            19 -> {
                val serializer = captured as SingletonSerializer
                (obj as SerialDescriptorBuilder).annotations = serializer.annotations
                Unit
            }
            else -> (obj as TaggedEntry).tag === captured
        }
    }
}
