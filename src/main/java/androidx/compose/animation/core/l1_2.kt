/*
 * Implements a one-argument function whose behaviour is chosen by the integer tag `a`: `b` and `c`
 * hold the two captured values a branch needs, and the call argument supplies the third. Tags 0 to
 * 9 each select a branch that casts `b`, `c` and the argument to its own types, so a tag paired
 * with values of other types fails with a cast exception. Every other tag goes to the Koin branch.
 * The branches share no state; some return Unit and others a computed value.
 */
package androidx.compose.animation.core

import android.content.Context

import androidx.collection.ScatterSet
import androidx.compose.foundation.text.TextLinkScope
import androidx.compose.runtime.u2_2
import androidx.compose.ui.text.j0_2

import callback.DataNodeCallback
import com.dratanex.db.dao.DeviceDaoImpl
import com.dratanex.db.entity.DeviceEntity
import com.dratanex.device.mqtt.adapter.ugiot.config.UgMqttLifecycleOptions
import com.dratanex.device.mqtt.adapter.ugiot.lifecycle.UgMqttLifecycleManager
import com.dratanex.device.mqtt.adapter.ugiot.lifecycle.UgMqttSessionControllerFactoryConfig
import com.dratanex.iot.connect.viewModel.BleDeviceSetupViewModel
import com.dratanex.iot.connect.viewModel.DeviceSetupUiState
import com.dratanex.iot.connect.viewModel.ScreenState
import com.dratanex.iot.connect.viewModel.pipeline.PairingState
import database.ConnectionUtil
import sqlite.DbConnection

import kotlin.Function0
import geometry.PixelOffset

import kotlin.jvm.internal.Ref

import org.koin.core.KoinApplication

public class l1_2(@JvmField val a: Int, @JvmField val b: Any?, @JvmField val c: Any?) : Function1<Any?, Any?> {

  /**
   * This constructor always selects tag 2, the link-styling branch.
   */
  public constructor(scope: TextLinkScope, b1: androidx.compose.ui.text.b_2.c_2<*>, c1: androidx.compose.foundation.text.n1_2) : this(2, b1, c1) {
  }

  @Suppress("UNCHECKED_CAST")
  override fun invoke(value: Any?): Any? {
    return when (a) {
      0 -> {
        val parent = b as Transition<*>
        val child = c as Transition<*>
        // The child is registered with the parent before the returned r1_2 is built from both.
        parent.j.add(child)
        r1_2(parent, child)
      }
      1 -> {
        val owner: androidx.compose.foundation.lazy.grid.d0_2 = b as androidx.compose.foundation.lazy.grid.v_2
        val provider = c as androidx.compose.foundation.lazy.grid.u_2
        val index: Int = value as Int
        // The span is looked up for the incoming index and passed to the provider along with 0 and
        // owner.a(0, span).
        val span = owner.e.e(index)
        provider.f(index, 0, span, owner.a(0, span), provider.d)
      }
      2 -> {
        val range = b as androidx.compose.ui.text.b_2.c_2<*>
        val flags: u2_2 = (c as androidx.compose.foundation.text.n1_2).b
        val scopeState = value as androidx.compose.foundation.text.s1_2
        val link = range.a as androidx.compose.ui.text.g_2
        val styles: j0_2? = link.a()
        var pressedStyle: androidx.compose.ui.text.c0_2? = null
        val baseStyle: androidx.compose.ui.text.c0_2? = styles?.a
        // Values in flags.intValue enable styles: 1 enables b, 2 enables c, 4 enables d. Each
        // enabled style is combined through c onto the style built so far, and a null accumulator
        // leaves the next style unchanged. With flags 5, focused becomes base.c(b), hovered
        // becomes that combined with null, and the result is hovered.c(d).
        var focusedStyle: androidx.compose.ui.text.c0_2? = if ((flags.intValue and 1) != 0) link.a()?.b else null
        if (baseStyle != null) {
          focusedStyle = baseStyle.c(focusedStyle)
        }
        var hoveredStyle: androidx.compose.ui.text.c0_2? = if ((flags.intValue and 2) != 0) link.a()?.c else null
        if (focusedStyle != null) {
          hoveredStyle = focusedStyle.c(hoveredStyle)
        }
        if ((flags.intValue and 4) != 0) {
          val pressedStyles: j0_2? = link.a()
          if (pressedStyles != null) {
            pressedStyle = pressedStyles.d
          }
        }
        val mergedStyle: androidx.compose.ui.text.c0_2? = if (hoveredStyle != null) hoveredStyle.c(pressedStyle) else pressedStyle
        val matched = Ref.BooleanRef()
        val text: androidx.compose.ui.text.b_2 = scopeState.a
        val transform = androidx.compose.foundation.text.r1_2(0, matched, range, mergedStyle)
        val builder = androidx.compose.ui.text.b_2.b_3(text)
        val ranges = builder.b
        val size: Int = ranges.size
        // Each range in the copied builder is read with a(Int.MIN_VALUE), run through the
        // transform and written back in place before the built result replaces scopeState.b.
        for (index in 0 until size) {
          val transformed = transform.invoke((ranges.get(index) as androidx.compose.ui.text.b_2.b_3.a_2<*>).a(Int.MIN_VALUE)) as androidx.compose.ui.text.b_2.c_2<*>
          ranges.set(index, androidx.compose.ui.text.b_2.b_3.a_2(transformed.d, transformed.b, transformed.c, transformed.a))
        }
        scopeState.b = builder.b()
        Unit
      }
      3 -> {
        val placeables = b as List<*>?
        val deferredPlaceables = c as List<*>?
        val scope = value as androidx.compose.ui.layout.i1_2.a_2
        // A null list is skipped, and fixed offsets are placed before the deferred ones.
        if (placeables != null) {
          val size = placeables.size
          for (index in 0 until size) {
            val pair = placeables.get(index) as Pair<*, *>
            androidx.compose.ui.layout.i1_2.a_2.n(scope, pair.component1() as androidx.compose.ui.layout.i1_2, (pair.component2() as PixelOffset).packedValue)
          }
        }
        if (deferredPlaceables != null) {
          val size = deferredPlaceables.size
          for (index in 0 until size) {
            val pair = deferredPlaceables.get(index) as Pair<*, *>
            val placeable = pair.component1() as androidx.compose.ui.layout.i1_2
            // Deferred offsets are computed only at placement time, and a missing provider places
            // the item at offset 0.
            val offsetProvider = pair.component2() as Function0?
            androidx.compose.ui.layout.i1_2.a_2.n(scope, placeable, if (offsetProvider != null) (offsetProvider.invoke() as PixelOffset).packedValue else 0L)
          }
        }
        Unit
      }
      4 -> {
        val onDataNode = b as DataNodeCallback
        val onOtherNode = c as Function1<Any?, Any?>
        val node = value as androidx.compose.ui.node.b1_2
        // Data nodes pass their o to onDataNode, e_2 nodes call onOtherNode with null, and any
        // other node type throws; the branch returns true whenever it does not throw.
        if (node is androidx.compose.foundation.text.contextmenu.modifier.a_2) {
          onDataNode.invoke(node.o)
        } else {
          if (node !is androidx.compose.foundation.text.contextmenu.modifier.e_2) {
            throw IllegalStateException("TextContextMenuDataNode.TraverseKey key must only be attached to instances of TextContextMenuDataNode.")
          }
          onOtherNode.invoke(null)
        }
        true
      }
      5 -> {
        val changed = b as Set<*>
        val observer = c as androidx.compose.runtime.e1_2
        // Only values in the changed set are looked up; the map holds either one o_2 or a g0_2 set
        // of them, and each one found is handed to pending.d.
        if (changed.contains(value)) {
          val scopeMap = observer.b
          val pending: androidx.collection.g0_2<kotlinx.coroutines.channels.o_2<Unit>> = observer.d
          val scopes: Any? = scopeMap.d(value)
          if (scopes != null) {
            if (scopes is androidx.collection.g0_2<*>) {
              val set: ScatterSet<*> = scopes
              val elements = set.b
              val metadata = set.a
              val lastGroup = metadata.size - 2
              // Visits every occupied slot, eight metadata bytes per group.
              if (lastGroup >= 0) {
                var group = 0
                while (true) {
                  var slots = metadata[group]
                  // Words in which no slot is in use are skipped without a per-slot scan.
                  if (((slots.inv() shl 7) and slots and -9187201950435737472L) != -9187201950435737472L) {
                    // This gives 8 slots for every group before lastGroup and 7 for lastGroup
                    // itself: with lastGroup 2, group 0 gives 8 - ((-2).inv() ushr 31) = 8, and
                    // group 2 gives 8 - ((0).inv() ushr 31) = 7, which also ends the scan.
                    val slotCount = 8 - ((group - lastGroup).inv() ushr 31)
                    for (slot in 0 until slotCount) {
                      // A low byte below 128 marks a used slot whose element index is group*8 +
                      // slot, so group 1 slot 3 reads element 11; the shift then brings the next
                      // slot's byte down.
                      if ((0xffL and slots) < 128L) {
                        pending.d(elements[(group shl 3) + slot] as kotlinx.coroutines.channels.o_2<Unit>)
                      }
                      slots = slots shr 8
                    }
                    if (slotCount != 8) {
                      break
                    }
                  }
                  if (group == lastGroup) {
                    break
                  }
                  group++
                }
              }
            } else {
              pending.d(scopes as kotlinx.coroutines.channels.o_2<Unit>)
            }
          }
        }
        Unit
      }
      6 -> {
        val first = b as Function1<Any?, Any?>
        val second = c as Function1<Any?, Any?>
        first.invoke(value)
        second.invoke(value)
        Unit
      }
      7 -> {
        val dao = b as DeviceDaoImpl
        val device = c as DeviceEntity?
        val connection = value as DbConnection
        val adapter = dao.insertAdapter
        val rowId: Long
        if (device != null) {
          // nullif turns an id of 0 into NULL, so SQLite assigns a fresh row id; use closes each
          // statement even if step throws.
          connection.prepare("INSERT OR REPLACE INTO `devices` (`id`,`deviceId`,`deviceName`,`productSerialNo`,`deviceType`,`bleMac`,`image`,`userId`,`extra`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)").use { statement ->
            adapter.bind(statement, device)
            statement.step()
          }
          // The new row id is read only when the statement changed a row; otherwise, and for a
          // null device, the branch returns -1, and a null device never touches the database.
          if (ConnectionUtil.changedRowCount(connection) != 0) {
            rowId = connection.prepare("SELECT last_insert_rowid()").use { statement ->
              statement.step()
              statement.getLong(0)
            }
          } else {
            rowId = -1L
          }
        } else {
          rowId = -1L
        }
        rowId
      }
      8 -> UgMqttLifecycleManager.createSessionController(b as Context, c as UgMqttLifecycleOptions, value as UgMqttSessionControllerFactoryConfig)
      9 -> {
        val viewModel = b as BleDeviceSetupViewModel
        val pairingState = c as PairingState
        val state = value as DeviceSetupUiState
        // The cast requires the pairing state to be Invalid; its reason is carried into the
        // PairingInvalid screen.
        val reason: String = (pairingState as PairingState.Invalid).reason
        viewModel.withScreen(state, ScreenState.PairingInvalid(reason))
      }
      else -> org.koin.plugin.module.dsl.a(b as List<Any?>, c as Function1<Any?, Any?>, value as KoinApplication)
    }
  }
}
