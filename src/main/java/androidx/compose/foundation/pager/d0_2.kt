/*
 * Bundles many unrelated one-argument callbacks into one Function1: a picks the branch, b holds
 * the captured object and o is the call argument, each cast to the type that branch needs.
 * Branches place pager pages, set a toggleable semantics state, clamp a scroll delta, draw a
 * Drawable into a draw scope, record snapshot reads under a lock, build text layouts and forward
 * values to screens, adapters and view models. Cases 1, 18 and the default return a Boolean; the
 * others return Unit, the captured object or the result of the call they make. The caller must
 * pair each a with a b and o of the types that branch casts to.
 */
package androidx.compose.foundation.pager

import android.graphics.drawable.Drawable

import androidx.compose.foundation.lazy.layout.x0_2
import androidx.compose.foundation.text.k2_2
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.foundation.text.t0_2
import androidx.compose.foundation.text.v1_2
import androidx.compose.ui.layout.i1_2
import androidx.compose.ui.state.ToggleableState

import com.dratanex.care.domain.constant.PowerBankDeviceAccessChannel
import com.dratanex.common.utils.DrawableBuilder
import com.dratanex.container.RnContainerFragment
import com.dratanex.db.entity.DeviceEntity
import com.dratanex.device.mqtt.adapter.ugiot.adapter.UgMqttSdkAdapter
import com.dratanex.iot.connect.adapter.ProductItemAdapter
import com.dratanex.iot.connect.ui.demo.DialogCloser
import com.dratanex.iot.connect.ui.dev.bind.ScanDeviceActivity
import com.dratanex.iot.connect.ui.dialog.EnvDialogController
import com.dratanex.rnmodule.communication.UGRNDeviceModule
import com.dratanex.rnmodule.rn.ReactNativeActivity

import app.ui.binding.ItemProductItemBinding
import errors.ErrorHelper
import app.device.product.PowerBankDeviceChannelProfile
import textlayout.TextNode
import unit.IntOffsets

class d0_2(val b: Any?, val a: Int) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? {
        var layoutResult: androidx.compose.ui.text.i0_2? = null
        var z = true
        // z stays true unless case 1 receives a null value, so it serves as the true result of the
        // Boolean branches.
        when (a) {
            0 -> {
                val pages = b as ArrayList<*>
                val scope = o as i1_2.a_2
                val size = pages.size
                for (i1 in 0 until size) {
                    val page = pages[i1] as h
                    val placeables = page.b
                    val withLayer = page.h
                    // A page whose l is still Int.MIN_VALUE has not been positioned;
                    // ErrorHelper.fail is called before any of its placeables are placed.
                    if (page.l == Int.MIN_VALUE) {
                        ErrorHelper.fail("position() should be called first")
                    }
                    val size1 = placeables.size
                    for (i2 in 0 until size1) {
                        val placeable = placeables[i2]
                        val j = page.j
                        // Placeable i2 uses slots 2 * i2 and 2 * i2 + 1 of j; e.g. i2 = 1 reads
                        // j[2] as x and j[3] as y.
                        val i3 = i2 * 2
                        // offsets are stored as x, y pairs and packed into one long
                        val offset = IntOffsets.plus((j[i3].toLong() shl 32) or (j[i3 + 1].toLong() and 0xffffffffL), page.c)
                        if (withLayer) {
                            i1_2.a_2.C(scope, placeable, offset)
                        } else {
                            i1_2.a_2.x(scope, placeable, offset)
                        }
                    }
                }
                return Unit
            }
            1 -> {
                val semantics = b as androidx.compose.ui.semantics.b0_2
                val booleanValue = (o as androidx.compose.ui.autofill.q_2).booleanValue
                // A null value leaves the semantics untouched and returns false; true maps to On
                // and false to Off, and both return true.
                if (booleanValue != null) {
                    androidx.compose.ui.semantics.z_2.r(
                        semantics,
                        if (booleanValue) ToggleableState.On else ToggleableState.Off,
                    )
                } else {
                    z = false
                }
                return z
            }
            2 -> {
                val manager = b as TextFieldSelectionManager
                return t0_2(manager)
            }
            3 -> {
                val scrollState = b as k2_2
                var floatValue = o as Float
                val offsetState = scrollState.a
                // Clamps the delta so offset plus delta stays between 0 and the max, then returns
                // the clamped delta; e.g. offset 90, max 100 and delta 30 give 10, while offset 20
                // and delta -50 give -20.
                val f1 = offsetState.e() + floatValue
                val maxState = scrollState.b
                if (f1 > maxState.e()) {
                    floatValue = maxState.e() - offsetState.e()
                } else if (f1 < 0.0f) {
                    floatValue = -offsetState.e()
                }
                offsetState.q(offsetState.e() + floatValue)
                return floatValue
            }
            4 -> {
                val placeable = b as i1_2
                // Places the captured placeable at x 0 and y 0 within the scope passed as o.
                i1_2.a_2.q(o as i1_2.a_2, placeable, 0, 0)
                return Unit
            }
            5 -> {
                val drawable = b as Drawable
                val scope = o as androidx.compose.ui.graphics.drawscope.d_2
                val canvas = scope.z1().a()
                // Bounds come from scope.c(): its high 32 bits read as a Float give the right edge
                // and its low 32 bits the bottom, each truncated to Int, so 120.7 becomes 120.
                drawable.setBounds(
                    0,
                    0,
                    Float.fromBits((scope.c() shr 32).toInt()).toInt(),
                    Float.fromBits((0xffffffffL and scope.c()).toInt()).toInt(),
                )
                drawable.draw(androidx.compose.ui.graphics.c_2.a(canvas))
                return Unit
            }
            6 -> {
                val provider = b as androidx.compose.foundation.text.contextmenu.provider.a_2
                return x0_2(provider, 1)
            }
            7 -> {
                val handler = b as v1_2
                val event = o as androidx.compose.ui.input.pointer.q_2
                handler.d(androidx.compose.ui.input.pointer.k_2.f(event, false))
                event.a()
                return Unit
            }
            8 -> {
                val observer = b as androidx.compose.runtime.snapshots.w_2
                // All work happens under observer.g's lock; observer.i and its b must be non-null,
                // or the !! operators throw NullPointerException.
                synchronized(observer.g) {
                    val current = observer.i!!
                    val scope = current.b!!
                    val d = current.d
                    var values = current.c
                    // The value collection is created on first use and registered once with
                    // current.f under scope, so later calls reuse the same collection.
                    if (values == null) {
                        values = androidx.collection.c0_2<Any>(null)
                        current.c = values
                        current.f.m(scope, values)
                    }
                    current.b(o, d, scope, values)
                }
                return Unit
            }
            9 -> {
                val fragment = b as RnContainerFragment
                val e = o as Throwable
                val message = e.message
                // A Throwable built without a message has a null message, so the literal fallback
                // is passed instead.
                fragment.onFatalException(message ?: "fatal_js_exception")
                return Unit
            }
            // Ignores o and returns the captured entity unchanged.
            10 -> return b as DeviceEntity
            11 -> return UgMqttSdkAdapter.handleResult(b as UgMqttSdkAdapter, o as Result<*>)
            12 -> {
                val adapter = b as ProductItemAdapter
                val binding = o as ItemProductItemBinding
                val builder = DrawableBuilder()
                val activity = adapter.activity
                val resources = activity.resources
                builder.useResources = true
                builder.resources = resources
                // The pressed state gets the press colour and the empty state array gets the
                // second colour; all four corners get a radius of 16.
                val pressedState = intArrayOf(android.R.attr.state_pressed)
                val color = activity.getColor(com.dratanex.iot.connect.R.color.bg_product_press)
                builder.stateColors.put(pressedState, color)
                val defaultState = IntArray(0)
                val color1 = activity.getColor(com.dratanex.iot.connect.R.color.color_switch_bg_off_disable)
                builder.stateColors.put(defaultState, color1)
                val corners = builder.corners
                corners.topLeft = 16.0f
                corners.topRight = 16.0f
                corners.bottomRight = 16.0f
                corners.bottomLeft = 16.0f
                val drawable = builder.build()
                binding.root.setBackground(drawable)
                return Unit
            }
            13 -> {
                // The activity may be null: s_2.a is skipped then, but a DialogCloser is still
                // built for the null activity.
                val activity = b as androidx.fragment.app.q_2?
                if (activity != null) {
                    androidx.activity.s_2.a(activity)
                }
                return DialogCloser(activity)
            }
            14 -> {
                val activity = b as ScanDeviceActivity
                val booleanValue = o as Boolean
                // Forwards the new flag together with the value of activity.lifecycle.b().
                activity.viewModel().onChangeLocationServiceEnabled(booleanValue, activity.lifecycle.b())
                return Unit
            }
            15 -> {
                val controller = b as EnvDialogController
                val searchText = o as String
                controller.viewModel.updateKeyword(searchText)
                return Unit
            }
            16 -> return UGRNDeviceModule.handleMessage(b as UGRNDeviceModule, o as String)
            17 -> return ReactNativeActivity.handleBackPressed(b as ReactNativeActivity, o as androidx.activity.a0_2)
            18 -> {
                val node = b as TextNode
                @Suppress("UNCHECKED_CAST")
                val list = o as MutableList<Any?>
                val cache = node.layoutCache()
                val style = node.style
                val color = node.color
                // The node's style is used with the node's colour, or with z_2.g when the node has
                // no colour.
                val textStyle = androidx.compose.ui.text.l0_2.e(
                    style,
                    if (color != null) color.a() else androidx.compose.ui.graphics.z_2.g,
                    0L, null, null, null, 0L, null, 0, 0L, 16777214,
                )
                val layoutDirection = cache.layoutDirection
                val result: androidx.compose.ui.text.i0_2?
                if (layoutDirection != null) {
                    val density = cache.density
                    if (density != null) {
                        val text = androidx.compose.ui.text.b_2(cache.text)
                        if (cache.paragraph != null && cache.intrinsics != null) {
                            val constraints = cache.constraints and 0x1fffffffcL.inv()
                            val placeholders = emptyList<Nothing>()
                            // Uses the cache's text, maxLines, softWrap, overflow and font
                            // resolver with no placeholders and the masked constraints, and passes
                            // the cached layoutSize as the third argument.
                            result = androidx.compose.ui.text.i0_2(
                                androidx.compose.ui.text.h0_2(
                                    text, textStyle, placeholders, cache.maxLines, cache.softWrap, cache.overflow,
                                    density, layoutDirection, cache.fontFamilyResolver, constraints,
                                ),
                                androidx.compose.ui.text.j_2(
                                    androidx.compose.ui.text.k_2(text, textStyle, placeholders, density, cache.fontFamilyResolver),
                                    constraints, cache.maxLines, cache.overflow,
                                ),
                                cache.layoutSize,
                            )
                        } else {
                            result = null
                        }
                    } else {
                        result = null
                    }
                } else {
                    result = null
                }
                // A built result is appended to list and the branch returns true; otherwise
                // nothing is added and it returns false.
                if (result != null) {
                    list.add(result)
                    layoutResult = result
                }
                return if (layoutResult == null) false else z
            }
            19 -> return (b as kotlin.text.k_2.b).c(o as Int)
            else -> {
                val channel = b as PowerBankDeviceAccessChannel
                val profile = o as PowerBankDeviceChannelProfile
                // Compares by identity, so an equal but distinct channel object still yields
                // false.
                return if (profile.channel !== channel) false else z
            }
        }
    }
}
