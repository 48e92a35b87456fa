/*
 * Acts as one single-argument function whose behaviour is chosen by the arity fixed at
 * construction. Each case casts its argument to the type it expects, so a mismatched value throws
 * ClassCastException. It then returns a converted value or Unit. The cases pack or unpack two
 * 32-bit halves of a long, format bytes, ranges or records as text, map lists, or forward to
 * static helpers.
 */
package app.lambda

import androidx.compose.animation.core.TransitionKt
import androidx.compose.animation.core.l_2
import androidx.compose.animation.core.n1_2
import androidx.compose.animation.core.v0_2
import androidx.compose.foundation.text.selection.p0_2
import androidx.compose.runtime.snapshots.w_2
import androidx.compose.ui.text.z_2

import com.facebook.react.ReactHost
import com.facebook.react.defaults.DefaultReactHostDelegate
import com.swmansion.rnscreens.a0_2
import com.swmansion.rnscreens.u_2
import com.dratanex.care.domain.model.ProductSubGroup
import com.dratanex.care.repo.file.FileUploadRepositoryImpl
import com.dratanex.care.repo.local.ProductLocalDataSource
import com.dratanex.commonui.utils.resetRefreshAnimation
import com.dratanex.device.mqtt.core.MqttAppManager
import com.dratanex.device.mqtt.core.MqttSdkAdapter
import com.dratanex.device.usb.USBDeviceManager
import com.dratanex.iot.connect.adapter.AttachStateListener
import com.dratanex.rnmodule.rn.ReactNativeActivity

import app.ui.binding.TitleItemBinding
import emoji.EmojiSupport
import json.LazyDescriptor
import lambdas.IndexedLambda
import lambdas.IndexedLambdaGroup
import reactnative.ReactNativeRequest
import restore.RestoredEntry
import restore.RestoredEntryList
import scalar.ScalarTypes
import app.serial.SerialDescriptorBuilder
import unit.PackedIntOffset
import unit.PackedOffset

/**
 * Arity values outside 0 to 23 fall to the else branch, which formats a byte.
 */
class MappingDispatcher(val arity: Int) : (Any?) -> Any? {
    override fun invoke(p: Any?): Any? {
        when (arity) {
            // Formats as two uppercase hex digits, so the byte -1 becomes "FF" and 10 becomes
            // "0A".
            0 -> return "%02X".format(p as Byte)
            1 -> {
                val scopeView =
                    p as v0_2
                ((TransitionKt.b as Lazy<*>).value as w_2).d(scopeView, TransitionKt.a, null)
                return Unit
            }

            2 -> {
                // Unpacks the two float halves stored in one long
                val v =
                    p as PackedOffset
                // The high 32 bits give the first float's bits and the low 32 bits give the
                // second's; the mask keeps only the low word.
                return l_2(
                    Float.fromBits((v.packedValue shr 32).toInt()),
                    Float.fromBits((v.packedValue and 0xFFFFFFFFL).toInt())
                )
            }

            3 -> {
                // Packs both rounded coordinates into one long
                val offset =
                    p as l_2
                // The low half is masked because rounding can go negative. For (1.4, -2.6) the
                // parts are 1 and -3, giving 0x00000001_FFFFFFFD rather than a sign-extended value
                // that would overwrite the high word.
                val packedVal = (Math.round(offset.a).toLong() shl 32 or (Math.round(offset.b)
                    .toLong() and 0xFFFFFFFFL))
                return PackedIntOffset(packedVal)
            }

            4 -> {
                (p as androidx.compose.ui.graphics.drawscope.b_2).W1(); return Unit
            }

            5 -> {
                val selection = p as p0_2
                val text = selection.g.b
                val rawStart = (selection.f and 4294967295L).toInt()
                // Start of the code point (or emoji) before the cursor, -1 if there is none
                val emojiAwareStart = if (rawStart > 0) {
                    // A configured emoji lookup is tried first. A negative or missing result falls
                    // back to stepping back one code point, so for "ab" at offset 2 the start is
                    // 1.
                    val emojiStart = EmojiSupport.getIfConfigured()?.b(text, rawStart - 1) ?: -1
                    if (emojiStart >= 0) emojiStart else Character.offsetByCodePoints(text, rawStart, -1)
                } else -1
                // Returns null at offset 0. Otherwise the first argument is the distance back to
                // that start, which is 1 in the "ab" example.
                return if (emojiAwareStart != -1) androidx.compose.ui.text.input.h(
                    rawStart - emojiAwareStart,
                    0
                ) else null
            }

            6 -> {
                val range =
                    p as androidx.compose.ui.text.l_2
                // Renders a half-open interval, such as "[2, 5)" for b = 2 and c = 5.
                return "[${range.b}, ${range.c})"
            }

            7 -> {
                val rawList =
                    p as List<Any?>
                // Each entry goes through the function held in z_2.c.b. A null or false entry maps
                // to null, which the !! turns into NullPointerException.
                return rawList.map { item ->
                    (if (item == false || item == null) null
                    else (z_2.c.b as (Any?) -> Any?).invoke(item) as androidx.compose.ui.text.b_2.c_2?)!!
                }
            }

            8 -> {
                val arrays =
                    p as List<Any?>
                // Uses the same per-entry rule as case 7 but through z_2.B.b, and wraps the
                // results in one RestoredEntryList.
                return RestoredEntryList(arrays.map { input ->
                    (if (input == false || input == null) null
                    else (z_2.B.b as (Any?) -> Any?).invoke(input) as RestoredEntry?)!!
                })
            }

            9 -> {
                val value =
                    p as Float
                ScalarTypes.FloatScalar.checkValue(value)
                return ScalarTypes.FloatScalar(value)
            }

            10 -> {
                return androidx.compose.ui.text.p0_2(p!! as String)
            }

            11 -> {
                return ReactHost.a(p as Boolean)
            }

            12 -> {
                return DefaultReactHostDelegate.a(p as Exception)
            }

            13 -> {
                return (p as u_2).b()
            }

            14 -> {
                // This is only a cast, so the same object is returned, and a u_2 that is not also
                // an a0_2 throws ClassCastException.
                return (p as u_2) as a0_2
            }

            15 -> {
                return FileUploadRepositoryImpl.formatHexByte(p as Byte)
            }

            16 -> {
                return ProductLocalDataSource.mapSubGroupItems(p as ProductSubGroup)
            }

            17 -> {
                return MqttAppManager.versionOf(p as MqttSdkAdapter)
            }

            18 -> {
                return MqttAppManager.sessionValidOf(p as MqttSdkAdapter)
            }

            19 -> {
                val tlv = p as USBDeviceManager.UsbProtocolTlv
                // Type 10 with a three-byte value gives "0x0A(3B)"; only the length of the value
                // is shown, not its bytes.
                return "0x${"%02X".format(tlv.type)}(${tlv.value.size}B)"
            }

            20 -> {
                val formatted = p as TitleItemBinding
                // An icon already in a window gets an attach-state listener built from the icon
                // and the binding; a detached icon has its refresh animation reset at once.
                if (formatted.icon.isAttachedToWindow) formatted.icon.addOnAttachStateChangeListener(
                    AttachStateListener(
                        formatted.icon,
                        formatted
                    )
                ) else formatted.icon.resetRefreshAnimation(); return Unit
            }

            21 -> {
                return ReactNativeActivity.mapRequest(p as ReactNativeRequest)
            }

            22 -> {
                return "%02X".format(p as Byte)
            }

            23 -> {
                val builder =
                    p as SerialDescriptorBuilder
                // Adds five elements named for the JSON element kinds, in this order, each backed
                // by a LazyDescriptor around its own function object.
                SerialDescriptorBuilder.addElement(builder, "JsonPrimitive", LazyDescriptor(n1_2(23)))
                SerialDescriptorBuilder.addElement(builder, "JsonNull", LazyDescriptor(IndexedLambda(24)))
                SerialDescriptorBuilder.addElement(builder, "JsonLiteral", LazyDescriptor(IndexedLambdaGroup(26)))
                SerialDescriptorBuilder.addElement(builder, "JsonObject", LazyDescriptor(androidx.activity.compose.l_2(21)))
                SerialDescriptorBuilder.addElement(builder, "JsonArray", LazyDescriptor(androidx.compose.runtime.tooling.h(20)))
                return Unit
            }

            else -> return "%02X".format(p as Byte)
        }
    }
}
