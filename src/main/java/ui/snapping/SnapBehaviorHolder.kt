/*
 * Packs several unrelated roles into one pair of untyped fields, receiver and config, and each
 * interface method casts them to the type it needs. construct builds an object from receiver as an
 * InstanceCreator, with config as the target Type. The property delegate methods look values up on
 * receiver by property name. The two snapping methods read layout info from receiver and use
 * config as the snapping layout. Which constructor is used therefore decides which methods can run
 * without a ClassCastException.
 */
package ui.snapping

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.snapping.j_2
import androidx.compose.foundation.gestures.snapping.k_2
import androidx.compose.foundation.gestures.snapping.l_2
import androidx.compose.foundation.lazy.i0_2
import androidx.compose.foundation.lazy.layout.q0_2
import androidx.compose.foundation.lazy.y_2
import androidx.lifecycle.r0_2
import com.google.gson.InstanceCreator
import com.google.gson.internal.ObjectConstructor
import delegates.PropertyDelegate
import java.lang.reflect.Type
import kotlin.math.abs
import kotlin.math.sign
import kotlin.reflect.KProperty

public class SnapBehaviorHolder : k_2, PropertyDelegate<Any, Any?>, ObjectConstructor<Any> {
  @JvmField
  public val receiver: Any

  @JvmField
  public val config: Any

  /**
   * Copies the lists into new arrays sized by offsets, so scrollFractions needs at least
   * offsets.size entries.
   */
  public constructor(offsets: ArrayList<Int>, scrollFractions: ArrayList<Float>) : this(IntArray(offsets.size), FloatArray(offsets.size)) {
      val size = offsets.size
      for (i in 0 until size) {
          (receiver as IntArray)[i] = offsets[i]
          (config as FloatArray)[i] = scrollFractions[i]
      }
  }

  /**
   * The two-option form pairs the options with fractions 0 and 1, and the three-option form with
   * 0, 0.5 and 1.
   */
  public constructor(option1: Int, option2: Int) : this(intArrayOf(option1, option2), floatArrayOf(0.0f, 1.0f))

  public constructor(option1: Int, option2: Int, option3: Int) : this(intArrayOf(option1, option2, option3), floatArrayOf(0.0f, 0.5f, 1.0f))

  public constructor(receiver: Any, config: Any) {
      this.receiver = receiver
      this.config = config
  }

  override fun construct(): Any? {
      return (receiver as InstanceCreator<*>).createInstance(config as Type)
  }

  override fun setValue(thisRef: Any, property: KProperty<*>, value: Any?) {
      (receiver as r0_2).b(value, property.name)
  }

  /**
   * Finds, over the visible items, the smallest offset ≥ 0 and the largest offset ≤ 0, each
   * measured relative to the snap position from snappingLayout.a. Items that are q0_2 with d()
   * true are skipped. An offset of exactly 0 counts on both sides.
   */
  override fun a(velocity: Float): Float {
      val state = receiver as i0_2
      val snappingLayout = config as l_2
      var offsetWithMinDiff = Float.POSITIVE_INFINITY
      var negative = Float.NEGATIVE_INFINITY
      state.j().i().forEach {
          if (it is q0_2 && it.d()) return@forEach
          val layoutInfo = state.j()
          // The size is packed into a long: the low 32 bits are taken when vertical, the high 32
          // bits otherwise.
          val viewPortSize = if (layoutInfo.a() == Orientation.Vertical) {
              layoutInfo.d() and 0xFFFFFFFF
          } else {
              layoutInfo.d() shr 32
          }.toInt()
          val before = state.j().g()
          val after = state.j().e()
          val mainAxisSize = it.a()
          val offset = it.offset.toFloat() - snappingLayout.a(
              viewPortSize,
              mainAxisSize,
              before,
              after,
              it.index,
              state.j().f(),
          )
          if (offset <= 0 && offset > negative) negative = offset
          if (offset >= 0 && offset < offsetWithMinDiff) offsetWithMinDiff = offset
      }
      val density = (state.f.value as y_2).i
      // 0: nearest item, 1: forward (positive velocity), 2: backward
      var direction = 0
      // A speed below the threshold, converted to pixels by the current density, snaps to the
      // nearest side. A faster fling picks the side in the direction of the velocity.
      if (!(abs(velocity) < density.toPx(j_2.a))) {
          direction = if (velocity > 0f) 1 else 2
      }
      val snapOffset = when (direction) {
          // With a slow fling and candidates -30 and 50, |50| > |-30|, so the result is -30.
          0 -> if (abs(offsetWithMinDiff) <= abs(negative)) offsetWithMinDiff else negative
          1 -> offsetWithMinDiff
          2 -> negative
          else -> 0f
      }
      // An infinite value means no item lay on the chosen side, so no snap is made.
      return if (snapOffset == Float.POSITIVE_INFINITY || snapOffset == Float.NEGATIVE_INFINITY) 0f else snapOffset
  }

  /**
   * When the lookup by property name gives null, config is returned as the default.
   */
  override fun getValue(thisRef: Any, property: KProperty<*>): Any? {
      return (receiver as r0_2).a(property.name) ?: config
  }

  /**
   * Removes about one item's worth of movement from the remaining velocity, flooring at zero. With
   * an average size of 120, a remaining velocity of -500 gives -380, and 100 gives 0. The average
   * uses integer division, and with no visible items it is 0, so the velocity is returned
   * unchanged.
   */
  override fun b(velocity: Float, remainingVelocity: Float): Float {
      val absoluteVelocity = abs(remainingVelocity)
      val layoutInfo = (receiver as i0_2).j()
      // Average main-axis size of the visible items
      var averageItemSize = 0
      if (!layoutInfo.i().isEmpty()) {
          val count = layoutInfo.i().size
          for (item in layoutInfo.i()) {
              averageItemSize += item.a()
          }
          averageItemSize /= count
      }

      val diff = absoluteVelocity - averageItemSize
      val finalVelocity = if (diff < 0) 0f else diff
      return sign(remainingVelocity) * finalVelocity
  }
}
