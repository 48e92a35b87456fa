/*
 * Runs one of many unrelated lambda bodies inside a single Function1 class, chosen by the
 * caseIndex fixed at construction, so each instance behaves as just one of those bodies for its
 * whole life. Every case first casts p1 to the type it expects, so a wrong argument type throws
 * ClassCastException before any work is done. Most cases return a new value built from the
 * argument, while cases 5 to 7 and the final branch only perform that cast. Case 0 returns Unit
 * after registering a Koin definition, and any index outside 0 to 28 falls into the last branch,
 * which returns null.
 */
package app.di

import android.content.res.Resources

import androidx.compose.animation.core.j1_2
import androidx.compose.animation.core.l_2
import androidx.compose.foundation.text.selection.p0_2
import androidx.compose.foundation.w1_2
import androidx.compose.ui.layout.i1_2
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.b0_2
import androidx.compose.ui.text.input.c0_2
import androidx.compose.ui.text.k0_2
import androidx.compose.ui.text.p_2

import app.ble.PowerBankBleConnector

import com.swmansion.rnscreens.Screen
import com.swmansion.rnscreens.u_2
import com.dratanex.care.domain.model.ProductGroup
import com.dratanex.care.domain.model.ProductSubGroup
import com.dratanex.care.repo.device.powerbank.BleDeviceSessionManager
import com.dratanex.care.repo.local.ProductLocalDataSource
import com.dratanex.device.mqtt.core.MqttAppManager
import com.dratanex.device.mqtt.core.MqttSdkAdapter
import com.dratanex.iot.connect.manager.PowerBankBleManager
import com.dratanex.iot.connect.viewModel.BleDeviceSetupViewModel
import com.dratanex.iot.connect.viewModel.DeviceSetupUiState
import com.dratanex.iot.connect.viewModel.ScanTargetDevUiState
import com.dratanex.iot.connect.viewModel.ScanTargetDevViewModel
import com.dratanex.protocol.dynamic.schema.CommandSchema

import kotlinx.coroutines.flow.MutableSharedFlow

import m1.k_2

import org.koin.dsl.ScopeDSL
import org.koin.plugin.module.dsl.bind
import org.koin.plugin.module.dsl.buildScoped

// A single Function1 that runs one of several unrelated lambda bodies, chosen by caseIndex.
class MultiLambda(@JvmField val caseIndex: Int) : Function1<Any?, Any?> {
        /**
         * The when is re-evaluated on every call, but caseIndex never changes, so repeated calls
         * on one instance always take the same branch.
         */
        override fun invoke(p1: Any?): Any? {
            return when (caseIndex) {
                0 -> {
                    val dsl = p1 as ScopeDSL
                    // Registers PowerBankBleManager as a scoped definition and binds it to two
                    // more types, so a lookup by BleDeviceSessionManager or PowerBankBleConnector
                    // inside the same scope resolves to that one scoped instance.
                    dsl.buildScoped(PowerBankBleManager::class, null, ScopedDefinitionLambda(0.toByte(), 3))
                        .bind(BleDeviceSessionManager::class)
                        .bind(PowerBankBleConnector::class)
                    // The registration result is discarded; the DSL lambda only needs the side
                    // effect.
                    Unit
                }
                // True when the night-mode bits of uiMode say "yes".
                1 -> ((p1 as Resources).configuration.uiMode and 0x30) == 32
                2 -> {
                    val vector = p1 as l_2
                    // Both floats packed into one long: first in the high 32 bits, second in the low.
                    val packed = (vector.a.toRawBits().toLong() shl 32) or (vector.b.toRawBits().toLong() and 0xffffffffL)
                    n1.g_2(packed)
                }
                3 -> {
                    val packed = (p1 as n1.l_2).a
                    l_2((packed shr 32).toInt().toFloat(), (packed and 0xffffffffL).toInt().toFloat())
                }
                // The Int is passed straight to the constructor, so no range check happens here.
                4 -> w1_2(p1 as Int)
                5 -> {
                    // Only checks the argument type; the value itself is ignored.
                    p1 as Float
                    Unit
                }
                6 -> {
                    p1 as i1_2.a_2
                    Unit
                }
                7 -> {
                    p1 as i1_2.a_2
                    Unit
                }
                8 -> {
                    val list = p1 as List<*>
                    // The list must hold an Int at index 0 and a Float at index 1; a shorter list
                    // throws IndexOutOfBoundsException.
                    val page = list[0] as Int
                    val offset = list[1] as Float
                    androidx.compose.foundation.pager.b_2(page, offset, j1_2(list, 5))
                }
                9 -> {
                    val receiver = p1 as b0_2
                    // Sets the semantics property with Unit as its value, so only its presence on
                    // the receiver matters.
                    receiver.b(SemanticsProperties.e, Unit)
                    Unit
                }
                10 -> {
                    val state = p1 as p0_2
                    val text = state.g.b
                    val selection = state.f
                    // Only the low 32 bits of state.f are used as the position; for example, a
                    // packed value of 0x0000000500000003 gives position 3.
                    val index = a6.d_2.s((selection and 0xffffffffL).toInt(), text)
                    // A result of -1 yields null; otherwise the result is measured relative to
                    // that same low-half position.
                    if (index != -1) {
                        androidx.compose.ui.text.input.h(0, index - (state.f and 0xffffffffL).toInt())
                    } else {
                        null
                    }
                }
                11 -> (p1 as androidx.compose.ui.text.b_2.a_2?) !is p_2
                12 -> {
                    val list = p1 as List<*>
                    // Entries are read as Number, so either Int or Double values are accepted and
                    // converted to Float.
                    k_2((list[0] as Number).toFloat(), (list[1] as Number).toFloat())
                }
                13 -> m1.a_2(p1 as Float)
                14 -> m1.g_2(p1 as Int)
                15 -> {
                    val list = p1 as List<*>
                    val first = list[0]
                    val saver = androidx.compose.ui.text.b0_2.e
                    // A false or null entry becomes null, and the !! then throws
                    // NullPointerException, so index 0 must hold a value the saver can restore.
                    val value = (if (first == false || first == null) {
                        null
                    } else {
                        (saver.b as Function1<Any?, Any?>).invoke(first) as m1.m_2.a_2?
                    })!!
                    val second = list[1]
                    // The flag must be a non-null Boolean; null throws NullPointerException and
                    // any other type throws ClassCastException.
                    val flag = (second as Boolean?)!!
                    m1.m_2(value.a, flag)
                }
                16 -> {
                    val list = p1 as List<*>
                    val first = list[0]
                    val textSaver = androidx.compose.ui.text.z_2.a_5
                    // Each element is restored through its own saver, and a false or null element
                    // makes the !! throw, so both list entries are required.
                    val text = (if (first == false || first == null) {
                        null
                    } else {
                        (textSaver.b as Function1<Any?, Any?>).invoke(first) as androidx.compose.ui.text.b_2?
                    })!!
                    val second = list[1]
                    val rangeSaver = androidx.compose.ui.text.z_2.p
                    val range = (if (second == false || second == null) {
                        null
                    } else {
                        (rangeSaver.b as Function1<Any?, Any?>).invoke(second) as k0_2?
                    })!!
                    // Only the field a of the restored k0_2 is passed on, with null as the third
                    // constructor argument.
                    c0_2(text, range.a, null)
                }
                17 -> (p1 as n3.c_2).t0()
                18 -> p1 as androidx.window.layout.n_2
                // True only while the screen's activity state is INACTIVE.
                19 -> (p1 as u_2).g().activityState == Screen.ActivityState.INACTIVE
                20 -> ProductLocalDataSource.mapProductGroup(p1 as ProductGroup)
                21 -> ProductLocalDataSource.mapProductSubGroup(p1 as ProductSubGroup)
                // Masking with 0xff prints the byte as unsigned, so a byte of -1 becomes "255"
                // rather than "-1".
                22 -> String.format("%d", (p1 as Byte).toInt() and 0xff)
                23 -> MqttAppManager.applyAdapter(p1 as MqttSdkAdapter)
                24 -> BleDeviceSetupViewModel.updateSetupState(p1 as DeviceSetupUiState)
                25 -> ScanTargetDevViewModel.updateScanState(p1 as ScanTargetDevUiState)
                // Returns a new state with isScanning set to false; all other fields are copied
                // over unchanged.
                26 -> (p1 as ScanTargetDevUiState).copy(isScanning = false)
                27 -> CommandSchema.fromMap(p1 as Map<*, *>)
                28 -> {
                    p1 as String
                    // The String is only cast, and each call creates a fresh flow that can buffer
                    // up to 16 extra emissions.
                    MutableSharedFlow<Any?>(extraBufferCapacity = 16)
                }
                else -> {
                    // Indices with no case of their own still require a List argument, then return
                    // null.
                    p1 as List<*>
                    null
                }
            }
        }
    }
