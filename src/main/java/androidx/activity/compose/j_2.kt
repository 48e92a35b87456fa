/*
 * Runs one of many unrelated single-argument bodies in a single Function1, chosen by the
 * constructor's kind. Each body casts its input to the type it expects, so a caller must pair each
 * kind with the matching argument type or get a ClassCastException. Several bodies read
 * composition locals from a composition-scope input. Two of them pack a pair of floats into one
 * Long for geometry value types. The rest forward to repository, protocol, MQTT or
 * dependency-injection helpers, and any kind outside 0..25 falls through to view-model
 * registration on a Module.
 */
package androidx.activity.compose

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

import app.navigation.Action

import androidx.compose.foundation.j1_2
import androidx.compose.foundation.k1_2
import androidx.compose.foundation.layout.c2_2
import androidx.compose.foundation.text.selection.p0_2
import androidx.compose.runtime.s1_2
import androidx.compose.runtime.x2_2
import androidx.compose.ui.layout.i1_2
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.b0_2
import androidx.compose.ui.text.i0_2
import androidx.compose.ui.text.input.c0_2

import coil3.asImage
import coil3.request.ImageRequest
import coil3.util.getDrawableCompat

import com.dratanex.care.domain.model.ProductGroup
import com.dratanex.care.domain.model.ProductSubGroup
import com.dratanex.care.domain.model.ProductSupplement
import com.dratanex.care.repo.impl.ProductRepositoryImpl
import com.dratanex.care.repo.local.ProductLocalDataSource
import com.dratanex.care.repo.usecase.HomeDeviceListUseCase
import com.dratanex.device.mqtt.adapter.ugiot.adapter.UgMqttAdapterTerminalGate
import com.dratanex.protocol.dynamic.schema.ProtocolSchemaValidator
import com.dratanex.rnmodule.di.registerViewModels

import debug.toDebugString

import geometry.FloatOffset
import geometry.FloatRect
import geometry.FloatSize

import kotlin.reflect.KClass

import org.koin.androidx.fragment.koin.b
import org.koin.core.definition.BeanDefinition
import org.koin.core.module.Module

/**
 * Single-argument lambdas merged into one class; [kind] selects which body runs.
 */
class j_2(@JvmField val kind: Int) : Function1<Any?, Any?> {
  @Suppress("UNCHECKED_CAST")
  override fun invoke(input: Any?): Any? = when(kind) {
    0 -> {
        val identityObject = input as androidx.compose.runtime.p_2
        // Walks from the current context through each ContextWrapper's base context and returns
        // the first Activity; a null context, or a chain with no Activity, yields null.
        val currentContext = identityObject.a(LocalContext) as Context?
        generateSequence(currentContext) { ctx -> (ctx as? ContextWrapper)?.baseContext }
            .filterIsInstance<Activity>()
            .firstOrNull()
    }
    1 -> androidx.compose.animation.core.k_2((input as Int).toFloat())
    2 -> {
        val offset = (input as androidx.compose.animation.core.l_2)
        // The first float's raw bits go in the high 32 bits and the second's in the low 32;
        // masking the second keeps a negative bit pattern from sign-extending over the high half,
        // e.g. a=1f, b=-1f gives 0x3F800000BF800000.
        val packedValue = (java.lang.Float.floatToRawIntBits(offset.a).toLong() shl 32) or (java.lang.Float.floatToRawIntBits(offset.b).toLong() and 0xffffffffL)
        FloatOffset(packedValue)
    }
    3 -> {
            val rect = input as FloatRect
            androidx.compose.animation.core.n_2(rect.left, rect.top, rect.right, rect.bottom)
        }
    4 -> {
        val compositionScope = input as androidx.compose.runtime.p_2
        val context = compositionScope.a(LocalContext) as Context
        val currentDensity = compositionScope.a(LocalDensity)
        // Null when this local has no value, and then the whole body yields null.
        val textDelegate = compositionScope.a(k1_2.a) as j1_2?
        textDelegate?.let {
            androidx.compose.foundation.b_2(context, currentDensity, it.a, it.b)
        }
    }
    5 -> (input as c2_2).m
    6 -> {
        input as i1_2.a_2
        Unit
    }
    7 -> {
        input as i0_2
        Unit
    }
    8 -> {
        val selection = input as p0_2
        // Null when c() returns null; otherwise the truncated c() value minus the low 32 bits of
        // f, read as an Int.
        val targetOffset = selection.c()?.let { x ->
            androidx.compose.ui.text.input.h(
                0,
                x.toInt() - (selection.f and 0xffffffffL).toInt()
            )
        }
        targetOffset
    }
    9 -> {
        val it = input as b0_2
        it.b(SemanticsProperties.B, Unit)
        Unit
    }
    10 -> {
        val size = (input as androidx.compose.animation.core.l_2)
        // Same packing as kind 2, wrapped as a size instead of an offset.
        val packedValue = (java.lang.Float.floatToRawIntBits(size.a).toLong() shl 32) or (java.lang.Float.floatToRawIntBits(size.b).toLong() and 0xffffffffL)
        FloatSize(packedValue)
    }
    11 -> {
        input as c0_2
        Unit
    }
    // A missing step number becomes Int.MAX_VALUE, so in ascending order such steps come after
    // every numbered step.
    12 -> (input as IndexedValue<ProductSupplement.GuideStep>).value.stepNo ?: Int.MAX_VALUE
    13 -> (input as ImageRequest).context.getDrawableCompat(com.dratanex.iot.connect.R.mipmap.device_default).asImage()
    14 -> ProductRepositoryImpl.mapProductGroup(input as ProductGroup)
    15 -> ProductLocalDataSource.flattenLegacyGroupItems(input as ProductGroup)
    16 -> HomeDeviceListUseCase.subGroupItems(input as ProductSubGroup)
    17 -> input.toDebugString()
    18 -> (input as Action).run { this is Action.Paused || this is Action.Dispatch }
    19 -> UgMqttAdapterTerminalGate.ignoreTerminalFailure(input as Throwable)
    20 -> ProtocolSchemaValidator.formatEntry(input as Map.Entry<*, *>)
    21 -> (input as Module).b()
    22 -> BeanDefinition.a(input as KClass<*>)
    // Two uppercase hex digits per byte; negative bytes print as their unsigned value, e.g. -1
    // gives FF and 10 gives 0A.
    23 -> "%02X".format(input as Byte)
    24 -> {
          val state = input as androidx.compose.runtime.i1_2<*>
          // Throws IllegalArgumentException for any state that is not a snapshots.p_2; a null
          // value is saved as null without calling the saver.
          require(state is androidx.compose.runtime.snapshots.p_2<*>)
          val snapshotState = state as androidx.compose.runtime.snapshots.p_2<*>
          val saved = snapshotState.value?.let { (c0_2.d.b as Function1<Any?, Any?>).invoke(it) }
          s1_2(saved, snapshotState.a() as x2_2<Any?>)
        }
    25 -> input
    else -> (input as Module).registerViewModels()
  }
}
