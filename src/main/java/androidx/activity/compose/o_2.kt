/*
 * Runs one of many unrelated no-argument bodies in a single Function0, chosen by kind, each
 * closing over two captured values, receiver and argument. Each body casts both values to the
 * types it expects, so the constructor's pair must match the kind. The bodies include Compose text
 * and context-menu helpers, database connection setup and UI state branching. Any kind outside
 * 0..11 builds a JSON alternative-name index from a serial descriptor.
 */
package androidx.activity.compose

import androidx.compose.foundation.text.TextLinkScope
import androidx.compose.foundation.text.s1_2
import androidx.compose.runtime.i1_2
import androidx.compose.ui.node.LayoutNodeDrawScope

import com.dratanex.device.mqtt.core.MqttAppManager
import com.dratanex.iot.connect.manager.PowerBankBleManager
import com.dratanex.iot.connect.viewModel.MineUiState
import com.dratanex.rnmodule.bridge.ImagePickerUiCapability

import app.ui.AopViewHelpers

import descriptors.ElementDescriptor
import descriptors.ElementKind

import kotlin.Function0

import geometry.FloatRect

import json.AlternativeNames
import json.JsonFormat

import navigation.dispatch

import app.route.UserRoute

import sizing.SizeConversions

import state.StateController
import state.StateUpdate

import units.PackedSize

import kotlin.jvm.internal.Ref

import kotlinx.serialization.json.internal.JsonException

import org.koin.core.instance.ResolutionContext
import org.koin.core.instance.ScopedInstanceFactory

/**
 * No-argument lambdas with two captured values merged into one class; [kind] selects which body runs.
 */
class o_2(
    @JvmField val kind: Int,
    @JvmField val receiver: Any?,
    @JvmField val argument: Any?
) : Function0 {
  @Suppress("UNCHECKED_CAST")
  override fun invoke(): Any? = when(kind) {
    0 -> {
          (receiver as ComposePredictiveBackHandler).d = argument as Function2<Any?, Any?, Any?>
          Unit
        }
    1 -> {
            val node = receiver as androidx.compose.foundation.f_2
            val scope = argument as LayoutNodeDrawScope
            node.w = node.r.a(scope.a.c(), scope.layoutDirection, scope)
            Unit
          }
    2 -> {
            var text = argument as androidx.compose.ui.text.b_2?
            val linkScope = receiver as TextLinkScope?
            if (linkScope != null) {
              val updaters = linkScope.c
              // With no updaters the stored text is kept as is; otherwise each updater runs in
              // list order on a builder seeded with the stored text, and the built result replaces
              // it.
              val updated = if (updaters.isEmpty()) {
                linkScope.b
              } else {
                val builder = s1_2(linkScope.b)
                for (index in 0 until updaters.size) {
                  updaters[index].invoke(builder)
                }
                builder.b
              }
              linkScope.b = updated
              // A null result leaves the captured text as the return value, and a null scope
              // returns that text unchanged too.
              if (updated != null) {
                text = updated
              }
            }
            text
          }
    3 -> {
          val menuState = receiver as androidx.compose.foundation.text.contextmenu.internal.d_2
          val provider = argument as androidx.compose.foundation.text.contextmenu.provider.e_2
          val observed = menuState.g
          val compute = androidx.compose.foundation.text.contextmenu.internal.a_2(0, menuState, provider)
          // Filled only by the callback passed to menuState.e.d; if that callback never runs, the
          // next statement throws the same error an unset lateinit would.
          val result = Ref.ObjectRef<Any?>()
          menuState.e.d("positioner", observed, androidx.compose.animation.core.c_2(1, result, compute))
          val element = result.element
              ?: throw UninitializedPropertyAccessException("lateinit property result has not been initialized")
          element as FloatRect
        }
    // Calls the captured Function0 first, then measures its result through P1 and packs that into
    // a size.
    4 -> PackedSize(
            SizeConversions.toPackedSize(
                (receiver as androidx.compose.foundation.text.contextmenu.provider.e_2)
                    .P1((argument as Function0).invoke() as androidx.compose.ui.layout.t_2)
            )
        )
    5 -> {
          val connection = (receiver as androidx.room.a_2.a_3).a(argument as String)
          AopViewHelpers.executeSql(connection, "PRAGMA query_only = 1")
          connection
        }
    6 -> MqttAppManager.missingLeaseResult(receiver as MqttAppManager, argument as MqttAppManager.AdapterLease)
    7 -> PowerBankBleManager.isDeviceConnected(receiver as PowerBankBleManager, argument as String)
    8 -> {
              val uiState = receiver as i1_2<Any?>
              val showLogin = argument as i1_2<Any?>
              // Logged-in users go to the personal center route; otherwise only the showLogin
              // state is set to true.
              if ((uiState.value as MineUiState).isLoggedIn()) {
                  UserRoute.UserPersonalCenterRoute.instance.dispatch()
              } else {
                  showLogin.value = true
              }
              Unit
          }
    9 -> ImagePickerUiCapability.openPicker(receiver as androidx.appcompat.app.f_2, argument as ImagePickerUiCapability)
    10 -> {
           val controller = receiver as StateController
           val enabled = argument as Boolean
           // When canUpdate is false nothing is scheduled.
           if (controller.canUpdate()) {
             controller.schedule(StateUpdate(enabled, controller))
           }
           Unit
         }
    11 -> ScopedInstanceFactory.a(receiver as ScopedInstanceFactory, argument as ResolutionContext)
    else -> {
            val descriptor = receiver as ElementDescriptor
            val json = argument as JsonFormat
            // Insertion-ordered map from each alternative name to the index of the element that
            // declared it.
            val map = LinkedHashMap<String, Int>()
            kotlinx.serialization.json.internal.j_2.b(descriptor, json)
            for (i in 0 until descriptor.elementCount()) {
                descriptor.annotationsAt(i).filterIsInstance<AlternativeNames>().firstOrNull()?.names?.forEach { name ->
                    val conflict = if (descriptor.kind == ElementKind.EnumKind.instance) "enum value" else "property"
                    // Any repeated name throws, even within one element; e.g. element 0 with names
                    // a and b plus element 2 with b fails at element 2, naming element 0.
                    if (map.containsKey(name)) throw JsonException("The suggested name '$name' for $conflict ${descriptor.nameAt(i)} is already one of the names for $conflict ${descriptor.nameAt(map.getValue(name))} in $descriptor")
                    map[name] = i
                }
            }
            // With no alternative names anywhere, the shared empty map is returned instead of the
            // new one.
            if (map.isEmpty()) emptyMap() else map
        }
  }
}
