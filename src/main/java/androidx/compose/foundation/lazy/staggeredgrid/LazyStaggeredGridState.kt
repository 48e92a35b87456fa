/*
 * Keeps a staggered grid's scroll position and forwards scrolling to j. A scroll request in c
 * first waits on h_2 while d still holds its initial layout info, then runs through j. g moves the
 * position to an item index and offset: it resets n when the target changes and binary-searches
 * the visible items of d for the index. It then either shifts the lane offsets by that item's
 * offset or takes fresh lane indices from the position's a. f cancels and drops the handles in m
 * on its first call with visible items.
 */
package androidx.compose.foundation.lazy.staggeredgrid

import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.gestures.q1_2
import androidx.compose.foundation.gestures.u_2
import androidx.compose.foundation.lazy.layout.LazyLayoutScrollDeltaBetweenPasses
import androidx.compose.foundation.lazy.layout.z0_2
import androidx.compose.runtime.i1_2
import androidx.compose.runtime.l1_2
import androidx.compose.runtime.s1_2
import androidx.compose.runtime.snapshots.s_2
import androidx.compose.runtime.y2_2

import callbacks.BoundCallback
import callbacks.IndexedCallback
import checks.RangeChecks
import com.dratanex.iot.connect.ui.user.UserSetupHelper
import lambdas.SwitchLambda
import statehelpers.StateFactory

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.y_2

class LazyStaggeredGridState(indices: IntArray, offsets: IntArray) : q1_2 {
    var a: Boolean = false
    var b: e_2? = null
    var k: Float = 0f

    val c: h = h(indices, offsets, `LazyStaggeredGridState$scrollPosition$1`(this))
    /**
     * Latest layout info; it starts as f_2.a, and c compares against that exact instance by
     * identity to decide whether to wait before scrolling.
     */
    val d: s1_2<e_2> = s1_2(f_2.a, l1_2.b)
    val e: c_2 = c_2()
    val f: s1_2<Boolean> = y2_2.e(false)
    val g: s1_2<Boolean> = y2_2.e(false)
    val h_2: androidx.compose.foundation.lazy.layout.d_2 = androidx.compose.foundation.lazy.layout.d_2()
    val i: Boolean = true

    init {
        z0_2(null, null)
    }

    val j: u_2 = u_2(BoundCallback(this, 2))
    /**
     * Starts at -1 so the first f call with visible items runs the cleanup; f then sets it to 0,
     * so later calls skip it.
     */
    var l: Int = -1
    val m: LinkedHashMap<Any, z0_2.b_2> = LinkedHashMap()

    init {
        y_2.b(0, 16, BufferOverflow.DROP_OLDEST, 1)
        s_2<Any>()
    }

    val n: androidx.compose.foundation.lazy.layout.u_2<g_2> = androidx.compose.foundation.lazy.layout.u_2()
    val o: i1_2<Unit> = StateFactory.createUnitState()
    val p: i1_2<Unit> = StateFactory.createUnitState()
    val q: LazyLayoutScrollDeltaBetweenPasses = LazyLayoutScrollDeltaBetweenPasses()

    override fun a(): Boolean {
        return j.a()
    }

    override fun b(): Boolean {
        return g.value
    }

    override suspend fun c(priority: MutatePriority, function: suspend ScrollScope.() -> Unit) {
        if (d.value === f_2.a) {
            // still holding the initial empty layout info: wait on h_2 before scrolling
            h_2.f()
        }
        j.c(priority, function)
    }

    override fun d(): Boolean {
        return f.value
    }

    override fun e(delta: Float): Float {
        return j.e(delta)
    }

    fun f(delta: Float, info: e_2) {
        if (i) {
            val items = info.i
            if (items.isNotEmpty()) {
                if (l != 0) {
                    l = 0
                    // The set starts empty and nothing is added to it, so the loop below cancels
                    // and removes every entry of m.
                    val set: Set<Any> = LinkedHashSet()
                    // cancel and drop every handle whose key is not in the set
                    val iterator = m.entries.iterator()
                    while (iterator.hasNext()) {
                        val entry = iterator.next()
                        if (!set.contains(entry.key)) {
                            entry.value.cancel()
                            iterator.remove()
                        }
                    }
                }
            }
        }
    }

    fun g(index: Int, scrollOffset: Int) {
        val position = c
        val indexState = position.c
        val offsetState = position.e
        val intValue = indexState.intValue
        // False only when both index and offset already match; e.g. state 5 and 0 with a call of
        // g(5, 0) gives false, so n is left as it is.
        val changed = !(intValue == index && offsetState.intValue == scrollOffset)
        var foundItem: b_2? = null
        if (changed) {
            val n = this.n
            n.e()
            n.b = null
            n.c = -1
        }
        val info = d.value
        val items = info.i
        if (items.isNotEmpty()) {
            // The search runs only when index lies between the first and last visible item
            // indices; the items are expected in ascending index order.
            if (index <= (items.last() as b_2).index && index >= (items.first() as b_2).index) {
                val size = items.size
                RangeChecks.checkRange(items.size, size)
                // binary search over the visible items
                var high = size - 1
                var low = 0
                // Example with visible indices [3, 5, 8]: target 5 hits mid 1 at once; target 6
                // moves low to 2, then high to 1, and the loop ends with mid -3.
                while (true) {
                    val mid: Int
                    if (low <= high) {
                        mid = (low + high) ushr 1
                        val cmp = (items[mid] as b_2).index - index
                        if (cmp < 0) {
                            low = mid + 1
                            continue
                        }
                        if (cmp > 0) {
                            high = mid - 1
                            continue
                        }
                    } else {
                        // A negative mid makes getOrNull return null, so an index that isn't
                        // visible takes the else branch below.
                        mid = -(low + 1)
                    }
                    foundItem = items.getOrNull(mid) as b_2?
                    break
                }
            }
        }
        // Lane indices stay as they are; every lane offset moves by the item's offset plus
        // scrollOffset, e.g. item at 40, scrollOffset 10 and lane offsets [0, 12] give [50, 62].
        if (foundItem != null && changed) {
            val orientation = info.k
            val laneOffsets = info.b
            // the item's packed offset: low 32 bits for vertical, high 32 bits otherwise
            val offset = (if (orientation == Orientation.Vertical) foundItem.c() and 0xffffffffL else foundItem.c() shr 32).toInt() + scrollOffset
            val length = laneOffsets.size
            val newOffsets = IntArray(length)
            for (i3 in 0 until length) {
                newOffsets[i3] = laneOffsets[i3] + offset
            }
            position.d = newOffsets
            offsetState.f(h.b(position.b, newOffsets))
        } else {
            val newIndices = position.a.invoke(index, position.b.size)
            val length = newIndices.size
            val newOffsets = IntArray(length)
            for (i3 in 0 until length) {
                newOffsets[i3] = scrollOffset
            }
            position.b = newIndices
            val a1 = h.a(newIndices)
            position.c.f(a1)
            position.d = newOffsets
            offsetState.f(h.b(newIndices, newOffsets))
            position.f.b(index)
        }
    }

    companion object {
        /**
         * Runs once, when the class is first initialised, before any instance exists.
         */
        init {
            UserSetupHelper.create(SwitchLambda(0.toByte(), 5), IndexedCallback(8))
        }
    }
}
