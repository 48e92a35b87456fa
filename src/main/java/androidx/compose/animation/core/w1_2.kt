/*
 * Bundles many unrelated single-argument functions into one function object, and the constructor's
 * integer a picks the branch that invoke runs. Each branch casts its argument to the type it
 * expects, so a value of another type makes the cast throw. Several branches rebuild objects from
 * saved lists or numbers, where a stored false or null marks an absent value. Others format bytes
 * and strings, pass the value to static helpers, or only check the argument's type and return
 * Unit. Values of a outside 0 to 25, negatives included, fall to the last branch, which expects a
 * String.
 */
package androidx.compose.animation.core

import com.facebook.react.defaults.DefaultReactHost
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsLocalAccessor
import com.dratanex.device.mqtt.core.MqttAppManager
import com.dratanex.device.mqtt.core.MqttSdkAdapter
import com.dratanex.iot.connect.ui.user.UiHelpers
import device.DeviceItem
import events.EventItem
import geometry.PackedOffset
import geometry.Region
import locale.LocaleSet
import app.midi.SysexCodec
import style.StyleCode
import style.StyleFlags
import style.StyleMode
import style.StyleShift
import style.StyleTransform
import app.unit.FloatValueHolder
import unit.PackedInts
import app.unit.UnitType
import unit.UnitValue
import util.CollectionUtils

@Suppress("ClassName", "UNCHECKED_CAST")
class w1_2(@JvmField val a: Int) : (Any?) -> Any? {
    /**
     * Because a is fixed at construction, an instance always runs the same branch, and that branch
     * sets the result type: Unit, Boolean, String or a built object.
     */
    override fun invoke(value: Any?): Any? {
        return when (a) {
            0 -> {
                val vector = value as k_2
                FloatValueHolder(
                    vector.a,
                )
            }
            1 -> {
                // The high 32 bits become the first argument and the low 32 bits the second; for
                // example 0x0000000500000007 gives 5 and 7, and a low half of 0xFFFFFFFF becomes
                // -1 after toInt.
                val packedValue = (value as PackedInts).packedValue
                l_2(
                    (packedValue shr 32).toInt(),
                    (0xFFFFFFFFL and packedValue).toInt(),
                )
            }
            2 -> {
                (value as androidx.compose.ui.graphics.drawscope.b_2).W1()
                Unit
            }
            3 -> {
                val vector = value as n_2
                val first = vector.a
                // The raw bits of b fill the upper half of one Long and those of c the lower half,
                // and that Long is passed along with a and d.
                val high = java.lang.Float.floatToRawIntBits(
                    vector.b,
                ).toLong() shl 32
                // The mask keeps a negative bit pattern, such as that of -0.0f, from
                // sign-extending into the upper half when it is widened to Long.
                val low = java.lang.Float.floatToRawIntBits(
                    vector.c,
                ).toLong() and 0xffffffffL
                androidx.compose.foundation.gestures.h(first, vector.d, low or high)
            }
            4 -> {
                // Branches 4, 6, 7, 20 and 21 only check the argument's type and return Unit; the
                // nullable casts in 4 and 7 also accept null, while 6, 20 and 21 reject it.
                value as PackedOffset?
                Unit
            }
            5 -> {
                val event = value as androidx.compose.ui.input.pointer.y_2?
                (event == null || event.a != 2)
            }
            6 -> {
                value as androidx.compose.ui.platform.z0_2
                Unit
            }
            7 -> {
                value as androidx.compose.ui.text.i0_2?
                Unit
            }
            8 -> {
                // A link range with any style also gets a plain style range over the same span.
                val range = value as androidx.compose.ui.text.b_2.c_2<*>
                // A range whose a is not a g_2, or whose style object is null or has all four
                // fields null, comes back as a one-element list holding only itself.
                if (range.a is androidx.compose.ui.text.g_2) {
                    val styles = (range.a as androidx.compose.ui.text.g_2).a()
                    if (styles != null && (styles.a != null || styles.b != null || styles.c != null || styles.d != null)) {
                        // The added range copies the bounds b and c of the original and takes the
                        // style's a field, or a c0_2 built from zero and null arguments when that
                        // field is null.
                        CollectionUtils.listOf(
                            arrayOf<androidx.compose.ui.text.b_2.c_2<*>>(
                                range,
                                androidx.compose.ui.text.b_2.c_2(
                                    (
                                        (range.a as androidx.compose.ui.text.g_2).a()?.a
                                            ?: androidx.compose.ui.text.c0_2(
                                                0L,
                                                0L,
                                                null,
                                                null,
                                                null,
                                                null,
                                                null,
                                                0L,
                                                null,
                                                null,
                                                null,
                                                0L,
                                                null,
                                                null,
                                                0xFFFF
                                            )
                                    ),
                                    range.b,
                                    range.c,
                                ),
                            ),
                        )
                    } else {
                        CollectionUtils.listOf(
                            arrayOf<androidx.compose.ui.text.b_2.c_2<*>>(
                                range,
                            ),
                        )
                    }
                } else {
                    CollectionUtils.listOf(
                        arrayOf<androidx.compose.ui.text.b_2.c_2<*>>(
                            range,
                        ),
                    )
                }
            }
            9 -> {
                (value as Region?) == null
            }
            10 -> {
                StyleFlags(
                    value as Int,
                )
            }
            11 -> {
                // The list holds color, offset and blur radius at indices 0 to 2, and each must be
                // present or the non-null assertions below throw.
                val list = value as List<*>
                // A saved false marks the unset color.
                val colorValue = list[0]
                val color = if (colorValue != null) {
                    if (colorValue == false) {
                        androidx.compose.ui.graphics.z_2(androidx.compose.ui.graphics.z_2.g)
                    } else {
                        // Any other saved color must be an Int, and it passes through l_2.f before
                        // being wrapped.
                        androidx.compose.ui.graphics.z_2(com.facebook.imagepipeline.cache.l_2.f(colorValue as Int))
                    }
                } else {
                    null
                }
                val colorPacked = color!!.a
                val offsetValue = list[1]
                val offset = if (offsetValue != null) {
                    // The offset is restored by the function held in z_2.z.b, and that function's
                    // result must be a PackedOffset.
                    androidx.compose.ui.text.z_2.z.b.invoke(offsetValue) as PackedOffset
                } else {
                    null
                }
                val offsetPacked = offset!!.packedValue
                val blurRadius = (list[2] as Float?)!!
                androidx.compose.ui.graphics.z0_2(colorPacked, offsetPacked, blurRadius)
            }
            12 -> {
                StyleCode(
                    value as Int,
                )
            }
            13 -> {
                // A bare false restores the unset unit value; anything else must be a list of a
                // Float number and a saved unit type.
                if (value == false) {
                    UnitValue(UnitValue.UNSET)
                } else {
                    val list = value as List<*>
                    val number = (list[0] as Float?)!!
                    val typeValue = list[1]
                    val type = if (typeValue != null) {
                        androidx.compose.ui.text.z_2.y.b.invoke(typeValue) as UnitType
                    } else {
                        null
                    }
                    // UiHelpers.packUnitValue combines the number and the type's packed value into
                    // the stored packed form.
                    UnitValue(UiHelpers.packUnitValue(number, type!!.packedValue))
                }
            }
            14 -> {
                // The list is read by index: 0 color, 1 font size, 2 weight, 3 style, 4 synthesis,
                // 6 feature settings, 7 letter spacing, 8 baseline shift, 9 transform, 10 locales,
                // 11 background, 12 flags and 13 shadow; index 5 is not read, and the matching
                // constructor argument is null.
                val list = value as List<*>
                val colorValue = list[0]
                val color = if (colorValue != null) {
                    // Color and background follow branch 11's rule: false gives the unset color,
                    // an Int goes through l_2.f, and null fails the assertion that follows.
                    if (colorValue == false) {
                        androidx.compose.ui.graphics.z_2(androidx.compose.ui.graphics.z_2.g)
                    } else {
                        androidx.compose.ui.graphics.z_2(com.facebook.imagepipeline.cache.l_2.f(colorValue as Int))
                    }
                } else {
                    null
                }
                val colorPacked = color!!.a
                // One restorer serves both font size and letter spacing, and both of those entries
                // must be present.
                val restoreUnitValue = androidx.compose.ui.text.z_2.x.b
                val fontSizeValue = list[1]
                val fontSize = if (fontSizeValue != null) {
                    restoreUnitValue.invoke(fontSizeValue) as UnitValue
                } else {
                    null
                }
                val fontSizePacked = fontSize!!.packedValue
                val fontWeightValue = list[2]
                // Optional entries treat false and null alike and give null without calling their
                // restorer.
                val fontWeight = if (fontWeightValue == false || fontWeightValue == null) null
                else (androidx.compose.ui.text.z_2.n.b as Function1<Any?, Any?>).invoke(fontWeightValue) as androidx.compose.ui.text.font.q_2
                val fontStyleValue = list[3]
                val fontStyle = if (fontStyleValue == false || fontStyleValue == null) null
                else (androidx.compose.ui.text.z_2.v.b as Function1<Any?, Any?>).invoke(fontStyleValue) as androidx.compose.ui.text.font.o_2
                val fontSynthesisValue = list[4]
                val fontSynthesis = if (fontSynthesisValue == false || fontSynthesisValue == null) null
                else (androidx.compose.ui.text.z_2.w.b as Function1<Any?, Any?>).invoke(fontSynthesisValue) as androidx.compose.ui.text.font.p_2
                val fontFeatureSettings = list[6] as String?
                val letterSpacingValue = list[7]
                val letterSpacing = if (letterSpacingValue != null) {
                    restoreUnitValue.invoke(letterSpacingValue) as UnitValue
                } else {
                    null
                }
                val letterSpacingPacked = letterSpacing!!.packedValue
                val baselineShiftValue = list[8]
                val baselineShift = if (baselineShiftValue == false || baselineShiftValue == null) null
                else (androidx.compose.ui.text.z_2.o.b as Function1<Any?, Any?>).invoke(baselineShiftValue) as StyleShift
                val transformValue = list[9]
                val transform = if (transformValue == false || transformValue == null) null
                else (androidx.compose.ui.text.z_2.l.b as Function1<Any?, Any?>).invoke(transformValue) as StyleTransform
                val localeValue = list[10]
                val locales = if (localeValue == false || localeValue == null) null
                else (androidx.compose.ui.text.z_2.A.b as Function1<Any?, Any?>).invoke(localeValue) as LocaleSet
                val backgroundValue = list[11]
                val background = if (backgroundValue != null) {
                    if (backgroundValue == false) {
                        androidx.compose.ui.graphics.z_2(androidx.compose.ui.graphics.z_2.g)
                    } else {
                        androidx.compose.ui.graphics.z_2(com.facebook.imagepipeline.cache.l_2.f(backgroundValue as Int))
                    }
                } else {
                    null
                }
                val backgroundPacked = background!!.a
                val flagsValue = list[12]
                val flags = if (flagsValue == false || flagsValue == null) null
                else (androidx.compose.ui.text.z_2.k.b as Function1<Any?, Any?>).invoke(flagsValue) as StyleFlags
                val shadowValue = list[13]
                // This follows the same false-or-null rule as the other optional entries, with the
                // test written the other way round.
                val shadow = if (shadowValue != false && shadowValue != null)
                    (androidx.compose.ui.text.z_2.q.b as Function1<Any?, Any?>).invoke(shadowValue) as androidx.compose.ui.graphics.z0_2
                else null
                androidx.compose.ui.text.c0_2(
                    colorPacked,
                    fontSizePacked,
                    fontWeight,
                    fontStyle,
                    fontSynthesis,
                    null,
                    fontFeatureSettings,
                    letterSpacingPacked,
                    baselineShift,
                    transform,
                    locales,
                    backgroundPacked,
                    flags,
                    shadow,
                    49184,
                )
            }
            15 -> {
                StyleMode(
                    value as Int,
                )
            }
            16 -> {
                // Branches 16, 17, 18, 22 and the last one pass the cast argument to a static
                // helper and return whatever that helper returns.
                DefaultReactHost.a(
                    value as Exception,
                )
            }
            17 -> {
                MqttAppManager.leaseClientIdOf(
                    value as MqttSdkAdapter,
                )
            }
            18 -> {
                MqttAppManager.releaseFailureKey(
                    value as Pair<*, *>,
                )
            }
            19 -> {
                val byteValue = value as Byte
                // Java formats a negative Byte as its unsigned value, so -1 gives FF and 10 gives
                // 0A; branch 24 does the same.
                String.format(
                    "%02X",
                    *arrayOf(
                        byteValue,
                    ),
                )
            }
            20 -> {
                value as EventItem
                Unit
            }
            21 -> {
                value as DeviceItem
                Unit
            }
            22 -> {
                SysexCodec.decodeKnownManufacturer(
                    value as ByteArray,
                )
            }
            23 -> {
                // Prefixes the text with its length and a colon, so abc gives 3:abc and an empty
                // string gives 0:.
                val segment = value as String
                (segment.length.toString()) + (":") + (segment)
            }
            24 -> {
                val byteValue = value as Byte
                String.format(
                    "%02X",
                    *arrayOf(
                        byteValue,
                    ),
                )
            }
            25 -> {
                // Joins key and value with =, and a null key or value prints as null through
                // Kotlin's nullable toString.
                val entry = value as Map.Entry<*, *>
                (entry.key.toString()) + ("=") + (entry.value.toString())
            }
            else -> {
                ReactNativeFeatureFlagsLocalAccessor.a(
                    value as String,
                )
            }
        }
    }
}
