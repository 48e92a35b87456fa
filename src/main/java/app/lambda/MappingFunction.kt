/*
 * Applies one of many unrelated conversions to a single argument, chosen by the kind fixed at
 * construction. The conversions include formatting a byte as hex, packing two floats into a long
 * and unpacking them, and building grid spans from a two-element list. Other kinds hand the
 * argument to static helpers on product, MQTT, device-setup and schema types, or test a string or
 * a null. invoke first casts the argument to the type its branch expects, so a caller must pair
 * each kind with a matching input or a ClassCastException is thrown. The immutable kind is the
 * only state.
 */
package app.lambda

import androidx.compose.animation.core.k_2
import androidx.compose.animation.core.l_2
import androidx.compose.animation.core.n_2
import androidx.compose.foundation.lazy.grid.a0_2
import androidx.compose.foundation.lazy.grid.o0_2
import androidx.compose.foundation.lazy.grid.q0_2
import androidx.compose.foundation.lazy.layout.z0_2
import androidx.compose.foundation.lazy.y_2
import androidx.compose.foundation.text.selection.i_2
import androidx.compose.foundation.text.selection.p0_2
import androidx.compose.ui.layout.i1_2
import androidx.compose.ui.text.k0_2

import coil3.compose.AsyncImagePainter

import com.facebook.react.common.mapbuffer.MapBuffer
import com.facebook.react.common.mapbuffer.ReadableMapBuffer
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsLocalAccessor
import com.dratanex.care.domain.model.ProductItem
import com.dratanex.care.repo.usecase.HomeDeviceListUseCase
import com.dratanex.device.mqtt.adapter.ugiot.adapter.UgMqttDeviceRelationSubscriptionCoordinator
import com.dratanex.device.mqtt.core.MqttAppManager
import com.dratanex.device.mqtt.core.MqttSdkAdapter
import com.dratanex.iot.connect.viewModel.BleDeviceSetupViewModel
import com.dratanex.iot.connect.viewModel.DeviceSetupUiState
import com.dratanex.protocol.dynamic.BitmapFlag
import com.dratanex.protocol.dynamic.schema.ProtocolSchemaValidator

import device.DeviceItem
import geometry.PackedOffset
import navigation.NavigationBuilder
import app.unit.FloatValueHolder

import kotlin.text.q_2

/**
 * kind is a read-only property, so one instance performs the same mapping on every call.
 */
class MappingFunction(val kind: Int) : (Any?) -> Any? {

    /**
     * Both arguments are ignored and the instance always gets kind 5, whose branch returns Unit.
     */
    constructor(kind: Int, source: y_2) : this(5)

    override fun invoke(p: Any?): Any? {
        when (this.kind) {
            0 -> {
                val byte: Byte = p as Byte
                // The pattern gives two uppercase hex digits, so byte 10 becomes "0A", and a
                // negative byte such as -1 is shown unsigned as "FF".
                val str = "%02X".format(byte)
                return str
            }
            1 -> {
                val floatValueHolder = p as FloatValueHolder
                val floatValue = floatValueHolder.value
                return k_2(floatValue)
            }
            2 -> {
                val xyVector = p as l_2
                val xv = xyVector.a
                val yv = xyVector.b
                // Pack the raw bits of both floats into one long: x high, y low
                val xvTrio = xv.toRawBits().toLong() shl 32
                // Masking with 4294967295L drops the sign extension from toLong; for y = -1.0f the
                // raw bits 0xBF800000 would otherwise widen to 0xFFFFFFFFBF800000 and overwrite
                // the x half.
                val yvTrio = xvTrio or (yv.toRawBits().toLong() and 4294967295L)
                return PackedOffset(yvTrio)
            }
            3 -> {
                val floatValueHolder = p as k_2
                return floatValueHolder.a
            }
            4 -> {
                val triple = p as androidx.compose.foundation.gestures.h
                val xv = triple.a
                val destSpan = triple.b
                // Unpack two floats from the high and low 32 bits
                val xf = Float.fromBits((destSpan shr 32).toInt())
                // This reverses the packing in kind 2, so a long built from x = 1.0f and y = 2.0f
                // yields those two floats again.
                val yf = Float.fromBits((destSpan and 4294967295L).toInt())
                val srcSpan = triple.c
                return n_2(xv, xf, yf, srcSpan)
            }
            5 -> {
                val item = p as z0_2.c_2
                return Unit
            }
            6 -> {
                val pair = p as List<Any>
                // The list must hold at least two Numbers; a shorter list throws
                // IndexOutOfBoundsException, and non-integer values are truncated by toInt.
                return o0_2((pair[0] as Number).toInt(), (pair[1] as Number).toInt())
            }
            7 -> {
                val i = p as Int
                val lineSpan: a0_2 = q0_2.a
                // The result is -1 whatever integer is passed.
                return -1
            }
            8 -> {
                val twoArrays = p as List<Any>
                val a = twoArrays[0] as IntArray
                val b = twoArrays[1] as IntArray
                return androidx.compose.foundation.lazy.staggeredgrid.l_2(a, b)
            }
            9 -> {
                p as i1_2.a_2
                return Unit
            }
            10 -> {
                val offsetMapping: i_2 = p as p0_2
                // Range from 0 to the value minus the low 32 bits of f, or null without a value
                val transformedOffset = offsetMapping.a()
                // When a() returns null, the let block is skipped and the branch returns null.
                val originalOffset = transformedOffset?.let {
                    val start = it.toInt()
                    val spanStart = offsetMapping.f
                    val spanStartInt = (spanStart and 4294967295L).toInt()
                    // For example, a start of 10 and low bits of f equal to 3 give end 7, so the
                    // range is (0, 7).
                    val end = start - spanStartInt
                    k0_2.c
                    androidx.compose.ui.text.input.h(0, end)
                }
                return originalOffset
            }
            11 -> {
                val listSize = p as List<Any>
                return Unit
            }
            12 -> {
                val stateHolder = p as AsyncImagePainter.b_2
                // The cast only checks the type, and the same object is returned.
                return p
            }
            13 -> {
                val targetField = p as MapBuffer.Entry
                val fieldName = ReadableMapBuffer.b(targetField)
                return fieldName
            }
            14 -> {
                val productItem = p as ProductItem
                return HomeDeviceListUseCase.hasImage(productItem)
            }
            15 -> {
                val millis = p as Long
                return UgMqttDeviceRelationSubscriptionCoordinator.applyJitter(millis)
            }
            16 -> {
                val adapter = p as MqttSdkAdapter
                return MqttAppManager.adapterNameOf(adapter)
            }
            17 -> {
                val params = p as Pair<Any?, Any?>
                return MqttAppManager.disconnectFailureKey(params)
            }
            18 -> {
                val b = p as NavigationBuilder
                b.applyFlags(603979776)
                return Unit
            }
            19 -> {
                val it = p as DeviceItem
                return Unit
            }
            20 -> {
                val cs = p as DeviceSetupUiState
                return BleDeviceSetupViewModel.mapUiState(cs)
            }
            21 -> {
                val params = p as Triple<Any?, Any?, Any?>
                return ProtocolSchemaValidator.formatTriple(params)
            }
            22 -> {
                val str = p as String
                // An empty string short-circuits to true without calling I0.
                return (str.length == 0) || q_2.I0(str, "-----", false)
            }
            // This is the only branch that accepts an argument of any type, including null,
            // without a cast.
            23 -> return p == null
            24 -> {
                val label = p as BitmapFlag
                return label.label
            }
            else -> {
                // This branch receives every kind outside 0 to 24, including negative ones, and
                // each of them requires a String argument.
                val packageName = p as String
                val result = ReactNativeFeatureFlagsLocalAccessor.b(packageName)
                return result
            }
        }
    }
}
