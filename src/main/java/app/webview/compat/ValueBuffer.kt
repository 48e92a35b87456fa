/*
 * Holds either a String or a LongArray in a single Serializable field. In the array form it acts
 * as a small set of distinct longs, whose first size slots are live. add, contains and remove cast
 * buffer to LongArray, while asString expects the String form with size 0.
 */
package app.webview.compat

import android.support.v4.media.c_2
import java.io.Serializable
import java.util.Arrays
import kotlin.math.max

public class ValueBuffer {
  @JvmField
  public var buffer: Serializable? = null

  @JvmField
  public var size: Int = 0

  public constructor(value: String) : super() {
    buffer = value as Serializable
    size = 0
  }

  public constructor() : super()

  public fun contains(longValue: Long): Boolean {
    for (i in 0 until size) {
      if ((buffer as LongArray)[i] == longValue) {
        return true
      }
    }
    return false
  }

  /**
   * The contains check keeps values unique. When the array is full it grows to max(index + 1,
   * length × 2), so a full array of length 4 becomes 8, and one of length 0 becomes 1.
   */
  public fun add(longValue: Long) {
    if (!contains(longValue)) {
      val index: Int = size
      var array = buffer as LongArray
      if (index >= array.size) {
        array = Arrays.copyOf(array, max(index + 1, array.size * 2))
        buffer = array as Serializable
      }
      array[index] = longValue
      if (index >= size) {
        size = index + 1
      }
    }
  }

  /**
   * Throws IllegalStateException whenever size is not 0.
   */
  public fun asString(): String? {
    // When holding a String, size acts as the accessor type tag (0 = String)
    if (size != 0) {
      throw IllegalStateException(c_2.l(StringBuilder("Wrong data accessor type detected. "), when {
      size == 0 -> "String"
      size != 1 -> "Unknown"
      else -> "ArrayBuffer"
      }, " expected, but got ", "String"))
    }
    return buffer as String?
  }

  /**
   * Removes only the first match, which is the only one add can create. Later entries shift left
   * one slot, and the stale last slot is left outside size.
   */
  public fun remove(longValue: Long) {
    for (i in 0 until size) {
      if (longValue == (buffer as LongArray)[i]) {
        for (j in i until size - 1) {
          (buffer as LongArray)[j] = (buffer as LongArray)[j + 1]
        }
        size--
        break
      }
    }
  }
}
