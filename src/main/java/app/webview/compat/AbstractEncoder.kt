/*
 * Provides base behaviour for an object that is at once a field-by-field writer, a field-by-field
 * reader and a finder of segment boundaries. Each writeX(descriptor, index, value) calls
 * beginElement and then the matching abstract encodeX, so a subclass always learns the element
 * position before it gets the value. Each readX ignores descriptor and index and forwards to
 * decodeX. The Float, Double, Boolean, String and Char decoders given here all throw, while the
 * Byte, Int, Long and Short ones are abstract. The four boundary queries are built only from
 * findNextIndex and findFirstIndex.
 */
package app.webview.compat

import android.graphics.Path
import android.graphics.Typeface
import android.view.View
import android.view.Window
import androidx.activity.k0_2
import androidx.collection.ObjectList
import androidx.collection.f0_2
import androidx.compose.runtime.b_2
import androidx.compose.runtime.internal.l_2
import androidx.compose.ui.modifier.c_2
import app.serial.SerialDescriptor
import ble.BleDevice
import encoding.FieldReader
import encoding.FieldWriter
import coding.NestedWriter
import coding.StructureCoder
import common.DrawableUtils
import kotlinx.serialization.SerializationException
import kotlin.reflect.KClass
import shape.ShapeAppearanceDrawable
import strategy.DeserializationStrategy
import strategy.SerializationStrategy
import text.segment.SegmentBoundaries

public abstract class AbstractEncoder : SegmentBoundaries, StructureCoder, FieldReader, NestedWriter, FieldWriter {
  public constructor()

  public constructor(unused: Int)

  /**
   * Throws through throwUnsupportedUntyped unless a subclass overrides it, like the other untyped
   * decoders given here.
   */
  public override fun decodeFloat(): Float {
    throwUnsupportedUntyped()
  }

  public override fun decodeSequentially(): Boolean = true

  /**
   * Keeps the index from findNextIndex only if findNextIndex run again from that index also finds
   * one. For example, if findNextIndex(10) is 6 and findNextIndex(6) is -1, the result is -1, not
   * 6.
   */
  public override fun previousEndBoundary(currentPosition: Int): Int {
    val previousIndex = findNextIndex(currentPosition)
    if (previousIndex == -1) return -1
    return if (findNextIndex(previousIndex) == -1) {
      -1
    } else {
      previousIndex
    }
  }

  /**
   * Like every readX here, this drops descriptor and index and reads the next value in sequence.
   */
  public override fun readInt(descriptor: DrawableUtils, index: Int): Int = decodeInt()

  public override fun readBoolean(descriptor: DrawableUtils, index: Int): Boolean = decodeBoolean()

  public override fun readFloat(descriptor: DrawableUtils, index: Int): Float = decodeFloat()

  public override fun decodeDouble(): Double {
    throwUnsupportedUntyped()
  }

  /**
   * Every writeX keeps this order: beginElement first, then the encode call, so the subclass has
   * the element's descriptor and index before the value arrives.
   */
  public override fun writeBoolean(descriptor: DrawableUtils, index: Int, value: Boolean) {
    beginElement(descriptor, index)
    encodeBoolean(value)
  }

  public override fun decodeBoolean(): Boolean {
    throwUnsupportedUntyped()
  }

  public override fun writeFloat(descriptor: DrawableUtils, index: Int, value: Float) {
    beginElement(descriptor, index)
    encodeFloat(value)
  }

  /**
   * Returns the same instance, so a nested structure writes through the same state as its parent.
   */
  public override fun beginStructure(descriptor: SerialDescriptor): StructureCoder = this

  public override fun writeLong(descriptor: DrawableUtils, index: Int, value: Long) {
    beginElement(descriptor, index)
    encodeLong(value)
  }

  public override fun writeChar(descriptor: DrawableUtils, index: Int, value: Char) {
    beginElement(descriptor, index)
    encodeChar(value)
  }

  public override fun writeShort(descriptor: DrawableUtils, index: Int, value: Short) {
    beginElement(descriptor, index)
    encodeShort(value)
  }

  /**
   * Mirrors previousEndBoundary using findFirstIndex. If findFirstIndex(4) is 9 but
   * findFirstIndex(9) is -1, the result is -1.
   */
  public override fun nextStartBoundary(currentPosition: Int): Int {
    val startIndex = findFirstIndex(currentPosition)
    if (startIndex == -1) return -1
    return if (findFirstIndex(startIndex) == -1) {
      -1
    } else {
      startIndex
    }
  }

  /**
   * Unlike previousEndBoundary, this passes the findNextIndex result through without a second
   * lookup.
   */
  public override fun previousStartBoundary(currentPosition: Int): Int = findNextIndex(currentPosition)

  public override fun readDouble(descriptor: DrawableUtils, index: Int): Double = decodeDouble()

  public override fun decodeString(): String {
    throwUnsupportedUntyped()
  }

  /**
   * Passes findFirstIndex through directly, without the second check that nextStartBoundary makes.
   */
  public override fun nextEndBoundary(currentPosition: Int): Int = findFirstIndex(currentPosition)

  public override fun readShort(descriptor: DrawableUtils, index: Int): Short = decodeShort()

  public override fun writeDouble(descriptor: DrawableUtils, index: Int, value: Double) {
    beginElement(descriptor, index)
    encodeDouble(value)
  }

  public override fun writeByte(descriptor: DrawableUtils, index: Int, value: Byte) {
    beginElement(descriptor, index)
    encodeByte(value)
  }

  /**
   * Reading also stays on this instance, so decoding a nested structure shares the parent's
   * position.
   */
  public override fun beginDecodeStructure(descriptor: SerialDescriptor): FieldReader = this

  public override fun beginRead(descriptor: SerialDescriptor) {
      /* no-op */
  }

  /**
   * beginElement records the slot in the enclosing descriptor. encodeNested then receives that
   * element's own descriptor, taken from getElementDescriptor(index).
   */
  public override fun nestedWriter(descriptor: DrawableUtils, index: Int): NestedWriter {
    beginElement(descriptor, index)
    return encodeNested(descriptor.getElementDescriptor(index))
  }

  /**
   * Unlike nestedWriter, this does not call beginElement before it begins the nested structure.
   */
  public override fun nestedReader(descriptor: DrawableUtils, index: Int): StructureCoder {
    return beginStructure(descriptor.getElementDescriptor(index))
  }

  public override fun readLong(descriptor: DrawableUtils, index: Int): Long = decodeLong()

  public override fun writeObject(
    descriptor: SerialDescriptor,
    index: Int,
    serializer: SerializationStrategy<Any?>,
    value: Any?,
  ) {
    beginElement(descriptor, index)
    encodeSerializableValue(serializer, value)
  }

  /**
   * previousValue is ignored, so a fresh value is always decoded and nothing is merged into the
   * old one.
   */
  public override fun readObject(
    descriptor: SerialDescriptor,
    index: Int,
    deserializer: DeserializationStrategy<Any?>,
    previousValue: Any?,
  ): Any? = decodeSerializableValue(deserializer)

  public override fun readChar(descriptor: DrawableUtils, index: Int): Char = decodeChar()

  public override fun readByte(descriptor: DrawableUtils, index: Int): Byte = decodeByte()

  public override fun decodeChar(): Char {
    throwUnsupportedUntyped()
  }

  public override fun writeInt(descriptor: DrawableUtils, index: Int, value: Int) {
    beginElement(descriptor, index)
    encodeInt(value)
  }

  public open fun onWindowAttached(window: Window?) {
      /* no-op */
  }

  /**
   * Its Nothing return type lets a decoder with any return type use this call as its whole body.
   * The message carries the runtime class of the subclass.
   */
  public open fun throwUnsupportedUntyped(): Nothing {
    throw SerializationException("${this::class} can't retrieve untyped values")
  }

  /**
   * The boundary methods treat -1 from this as "no index", so implementations must return -1 when
   * none exists.
   */
  public abstract fun findNextIndex(localIndex: Int): Int

  public abstract fun pushElement(
    enclosingRendererDescription: String,
    container: Function1<*, *>,
  ): AbstractEncoder

  public abstract fun configureWindow(
    dialog: k0_2,
    backInvokedDispatcher: k0_2,
    window: Window,
    composeView: View,
    isPopup: Boolean,
    isDialog: Boolean,
  )

  public abstract fun setDimension(dimension: ShapeAppearanceDrawable, value: Float)

  public abstract override fun encodeShort(value: Short)

  public abstract override fun encodeBoolean(value: Boolean)

  public abstract override fun encodeNested(descriptor: SerialDescriptor): NestedWriter

  public abstract override fun encodeFloat(value: Float)

  public abstract override fun encodeChar(value: Char)

  public abstract override fun encodeInt(value: Int)

  public abstract override fun decodeByte(): Byte

  public abstract override fun encodeDouble(value: Double)

  public abstract fun currentValue(): Any?

  public abstract override fun encodeByte(value: Byte)

  public abstract fun containsModifierLocal(mayHave: c_2): Boolean

  public abstract fun applyComposition(composition: l_2)

  public abstract override fun decodeInt(): Int

  public abstract fun encodeJsonElement(element: kotlinx.serialization.json.internal.l_2)

  public abstract fun beginElement(descriptor: SerialDescriptor, index: Int)

  public abstract fun createMapping(itemInfo: b_2, doNext: ObjectList<*>): f0_2

  public abstract fun readModifierLocal(modifierLocal: c_2): Any?

  public abstract fun serializerFor(toEfficient: KClass<*>, temp: List<*>): DeserializationStrategy<*>?

  public abstract override fun decodeLong(): Long

  public abstract fun createPath(
    startX: Float,
    startY: Float,
    midX: Float,
    midY: Float,
  ): Path

  public abstract fun polymorphicSerializer(selector: KClass<*>, descriptor: Any?): SerializationStrategy<*>?

  public abstract fun measureDimension(dimension: ShapeAppearanceDrawable): Float

  /**
   * As with findNextIndex, the boundary methods read -1 as "no index found".
   */
  public abstract fun findFirstIndex(localIndex: Int): Int

  public abstract fun setCurrentIndex(index: Int)

  public abstract override fun encodeLong(value: Long)

  public abstract fun setTypefaceStyle(typeface: Typeface, decoy: Boolean)

  public abstract fun reset()

  public abstract override fun decodeShort(): Short

  public abstract fun setEnabled(mEnabled: Boolean)

  public abstract fun applyStyle(theme: BleDevice)

  public companion object {
    // For example, describeValue(3, "Int") gives "Int value: 3".
    @JvmStatic
    public fun describeValue(value: Any, type: String): String = "$type value: $value"
  }
}
