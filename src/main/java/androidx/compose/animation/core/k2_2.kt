/*
 * Holds one untyped value in `a` and implements several unrelated interfaces, each method casting
 * `a` to the type it needs before delegating or acting on it. An instance works only for the
 * methods whose cast matches what was stored, and any other call throws. The methods share no
 * state beyond `a` and need no call order.
 */
package androidx.compose.animation.core

import androidx.compose.ui.unit.LayoutDirection

import com.facebook.react.uimanager.UIManagerHelper
import com.facebook.react.uimanager.events.EventDispatcher
import com.google.gson.JsonIOException
import com.google.gson.internal.ObjectConstructor
import com.swmansion.rnscreens.Screen
import com.dratanex.permission.PermissionRequester
import com.dratanex.permission.ui.PermissionUiStage
import app.permission.PermissionUiRequest

import delegation.ReadWriteDelegate
import kotlin.Function0
import geometry.PixelBounds
import geometry.PixelOffset
import placement.PopupPlacement
import presenter.PermissionUiPresenter
import presenter.PresentationContext

import kotlin.reflect.KProperty

/**
 * `a` is public and mutable, so the stored value can be swapped after construction; the
 * no-argument constructor leaves it null.
 */
class k2_2 public constructor(@JvmField public var a: Any?) : d2_2, androidx.compose.foundation.gestures.snapping.b_2, ReadWriteDelegate<Any, Any?>, androidx.compose.ui.window.n_2, ObjectConstructor<Any> {
  public constructor() : this(null)

  override fun a(): Boolean {
    a as e2
    return false
  }

  override fun c(p0: o_2, p1: o_2, p2: o_2): Long = (a as e2).c(p0, p1, p2)

  public override fun construct(): Any {
    // Gson calls construct for each new instance; this one always fails, using the stored String
    // as the exception message.
    throw JsonIOException(a as String)
  }

  // Packs the resolved x coordinate into the high 32 bits and the y coordinate into the low 32 bits.
  override fun d(anchorBounds: PixelBounds, windowSize: Long, layoutDirection: LayoutDirection, popupContentSize: Long): Long {
    // The offset function is invoked on every call, so a changing offset is picked up each time; a
    // packed offset of 0x0000001400000005 adds 20 to the anchor's left and 5 to its top.
    val offset: Long = ((a as Function0).invoke() as PixelOffset).packedValue
    // Only the horizontal pass depends on layout direction; the vertical pass always passes true.
    return (PopupPlacement.resolve(anchorBounds.left + (offset shr 32).toInt(), (popupContentSize shr 32).toInt(), (windowSize shr 32).toInt(), layoutDirection == LayoutDirection.Ltr).toLong() shl 32) or
      (PopupPlacement.resolve(anchorBounds.top + (offset and 0xffffffffL).toInt(), (popupContentSize and 0xffffffffL).toInt(), (windowSize and 0xffffffffL).toInt(), true).toLong() and 0xffffffffL)
  }

  override suspend fun e(fling: androidx.compose.foundation.gestures.f1_2, startValue: Float, velocity: Float, onUpdate: (Float) -> Unit): androidx.compose.foundation.gestures.snapping.a_2 {
    return androidx.compose.foundation.gestures.snapping.j_2.a(fling, startValue, com.facebook.imagepipeline.cache.l_2.a(28, 0.0F, velocity), a as u_2, onUpdate)
  }

  override fun g(p0: o_2, p1: o_2, p2: o_2): o_2 = (a as e2).g(p0, p1, p2)

  /**
   * Both accessors key the r0_2 by property name, so delegated properties with the same name share
   * one entry.
   */
  public override operator fun getValue(thisRef: Any, property: KProperty<*>): Any? = (a as androidx.lifecycle.r0_2).a(property.name)

  public override operator fun setValue(thisRef: Any, property: KProperty<*>, value: Any?) {
    (a as androidx.lifecycle.r0_2).b(value, property.name)
  }

  override fun h(p0: Long, p1: o_2, p2: o_2, p3: o_2): o_2 = (a as e2).h(p0, p1, p2, p3)

  override fun i(p0: Long, p1: o_2, p2: o_2, p3: o_2): o_2 = (a as e2).i(p0, p1, p2, p3)

  public fun j(progress: Float, canceled: Boolean, isTransitionAnimated: Boolean) {
    // Clamping decides the type: 1.4 becomes 1.0 and gives 2, -0.2 becomes 0.0 and gives 1, and
    // values strictly between give 3.
    var coercedProgress: Float = progress.coerceIn(0.0F, 1.0F)
    var screen: Screen = a as Screen
    var transitionProgressType: Short = if (coercedProgress == 0.0F) 1 else if (coercedProgress == 1.0F) 2 else 3
    var reactNativeEventDispatcher: EventDispatcher? = screen.reactEventDispatcher
    // Without a dispatcher on the screen, the event is dropped without error.
    if (reactNativeEventDispatcher != null) {
      reactNativeEventDispatcher.dispatchEvent(com.swmansion.rnscreens.events.g_2(UIManagerHelper.getSurfaceId(screen), screen.id, coercedProgress, canceled, isTransitionAnimated, transitionProgressType))
    }
  }

  public fun k(callback: androidx.compose.ui.input.pointer.s_2, finalPermissions: ArrayList<*>) {
    // The request always uses the DENIED_SETTINGS stage, with its type taken from the stored
    // requester.
    val settingsRequest = PermissionUiRequest((a as PermissionRequester).type, finalPermissions, PermissionUiStage.DENIED_SETTINGS)
    (callback.a as PermissionUiPresenter).present(callback.b as PresentationContext, settingsRequest)
  }
}
