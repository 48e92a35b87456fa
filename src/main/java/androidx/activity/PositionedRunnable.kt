/*
 * A Runnable whose kind picks one of two tasks. Kind 0 looks up a key by index and hands a value
 * onward for that key. Any other kind places two markers over a FrameLayout from its measured
 * width, so that branch does nothing until layout has given the container a width.
 */
package androidx.activity

import android.widget.FrameLayout
import com.dratanex.iot.connect.ui.dev.PB610BatteryInfoActivity

// kind selects which posted action this runnable performs on target.
public class PositionedRunnable(
  val index: Int,
  val target: Any,
  val arg: Any,
  val kind: Int,
) : Runnable {
  override fun run() {
    when (kind) {
      0 -> {
        val owner = target as k_2.f
        val input = (arg as f.a_2.a_3).a
        val oldKey = owner.a[index] as String?
        if (oldKey != null) {
          val info = owner.e[oldKey] as e.e_2.a_2?
          if (info == null || info.a == null) {
            owner.g.remove(oldKey)
            owner.f[oldKey] = input
          } else {
            @Suppress("UNCHECKED_CAST")
            val callback = info.a as e.b_2<Any?>
            // The callback fires only when removing the key from owner.d succeeds, so a key that
            // is already gone is not delivered twice.
            if (owner.d.remove(oldKey)) {
              callback.onActivityResult(input)
            }
          }
        }
      }
      else -> {
        val container = target as FrameLayout
        val owner = arg as PB610BatteryInfoActivity
        val t = PB610BatteryInfoActivity.aopHolder
        val width = container.getWidth()
        if (width > 0) {
          // index is read as the marker width, and subtracting half of it centres each marker on
          // its fraction. For example, width 500 and index 20 put the markers at 290 and 390.
          val markerWidth = index / 2f
          val threshold3Range = (width * 0.6f) - markerWidth
          owner.lowMarker?.setX(threshold3Range)
          val threshold5Range = (width * 0.8f) - markerWidth
          owner.highMarker?.setX(threshold5Range)
        }
      }
    }
  }
}
