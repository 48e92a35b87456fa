/*
 * One Function1 type serves many callers. The constructor fixes target and kind, and invoke
 * branches on kind to cast target and arg and act on them. Kinds 3 and 5 hold the real logic. Each
 * takes a scroll delta for a lazy list or a pager and builds up sub-pixel remainders in state. It
 * then tries to apply the scroll to the last measured layout in place, falls back to a remeasure
 * path, and returns how much of the delta was consumed. Branches that only cause side effects
 * return Unit, and any kind above 18 renders a type projection.
 */
package app.lambda

import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.`TransitionKt$c`
import androidx.compose.foundation.lazy.a0_2
import androidx.compose.foundation.lazy.i0_2
import androidx.compose.foundation.lazy.t_2
import androidx.compose.foundation.lazy.y_2
import androidx.compose.foundation.pager.g0_2
import androidx.compose.foundation.pager.l0_2
import androidx.compose.runtime.d1_2
import androidx.compose.ui.layout.i1_2
import androidx.compose.ui.layout.l1_2
import androidx.room.p_2

import com.facebook.react.animated.NativeAnimatedModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArrayBuilder
import com.facebook.react.defaults.DefaultTurboModuleManagerDelegate
import com.dratanex.care.domain.model.HomeDevice
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.ui.dev.bind.ScanDeviceActivity
import com.dratanex.iot.connect.ui.dialog.PB610ConnectionHelpDialog
import com.dratanex.iot.connect.ui.fragment.deviceSetup.WifiConfigFragment
import com.dratanex.iot.connect.ui.fragment.home.DevicesFragment
import com.dratanex.permission.PermissionUtils
import com.dratanex.uikit.dialog.DialogSlotBase

import bounds.LongBounds
import databinding.DialogPb610ConnectionBinding
import app.ui.binding.WifiConfigBinding
import errors.StateErrors
import kotlin.Function0
import invalidation.ScopeInvalidator
import numeric.Rounding
import sqlite.Database
import units.UnitConversions

import kotlin.jvm.internal.Ref
import kotlin.jvm.internal.s_2
import kotlin.reflect.KTypeProjection
import kotlin.reflect.KVariance

/**
 * One-argument function that performs one of several actions on [target] and its
 * argument; [kind] selects which one.
 */
class DispatchFunction(val target: Any, val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            // Reads the byte at index arg and returns it as two uppercase hex digits. Masking with
            // 0xFF turns a negative byte positive, so -1 becomes 255 and then "FF". An index out
            // of range throws.
            0 -> (target as ByteArray).get(arg as Int)
                .toInt().let {
                    String.format("%02X", it and 0xFF)
                    }
            // Returns a new wrapper around the transition and ignores arg.
            1 -> `TransitionKt$c`(target as Transition<*>)
            2 -> a0_2.h(target as t_2, arg as Int)
            3 -> {
                val state = target as i0_2
                val prefetchScheduler = state.q
                val prefetchStrategy = state.a
                val prefetchEnabled = state.j
                // The delta is negated here and again on return, so the caller gets the consumed
                // amount in its own sign.
                var delta = -(arg as Float)
                // If state.d() is false for a negative delta, or state.b() is false for a positive
                // one, nothing is consumed and 0 is returned.
                if (delta < 0.0f && !state.d() || delta > 0.0f && !state.b()) {
                    delta = 0.0f
                } else {
                    // Entry requires the leftover pending scroll h_2 to be within half a pixel.
                    // This holds because the end of this branch clears any larger leftover.
                    if (!(Math.abs(state.h_2) <= 0.5f)) {
                        StateErrors.throwIllegalState("entered drag with non-zero pending scroll")
                    }
                    state.d = true
                    state.h_2 += delta
                    // A total within half a pixel is not applied. For example, arg -0.3 leaves 0.3
                    // in h_2 and returns -0.3, so it is reported as consumed and carried into the
                    // next call.
                    if (Math.abs(state.h_2) > 0.5f) {
                        val pendingScroll = state.h_2
                        // Only whole pixels are passed on, so a pending 2.6 becomes 3.
                        val rounded = Math.round(pendingScroll)
                        // A null from o means the current measured result cannot absorb this shift
                        // in place.
                        var measureResult: y_2? = (state.f.value as y_2).o(rounded, !state.b)
                        if (measureResult != null) {
                            val approachResult = state.c
                            // When c is set it must also accept the shift. If it returns null, the
                            // whole in-place attempt is dropped and the fallback below runs.
                            if (approachResult != null) {
                                val scrolledApproach = approachResult.o(rounded, true)
                                if (scrolledApproach != null) {
                                    state.c = scrolledApproach
                                } else {
                                    measureResult = null
                                }
                            }
                        }
                        if (measureResult != null) {
                            state.g(measureResult, state.b, true)
                            ScopeInvalidator.invalidate(state.v)
                            // The consumed amount is how far h_2 fell across the call to state.g.
                            val consumed = pendingScroll - state.h_2
                            if (prefetchEnabled) {
                                if (!measureResult.i().isEmpty()) {
                                    // A negative consumed value counts as the forward direction.
                                    val forward = consumed < 0.0f
                                    val index = androidx.compose.foundation.lazy.a_2.a(measureResult, forward)
                                    if (index >= 0 && index < measureResult.f()) {
                                        // The same index as last time schedules nothing new. A
                                        // change of direction first cancels the old handle and
                                        // resets the index to -1.
                                        if (index != prefetchStrategy.a) {
                                            if (prefetchStrategy.c != forward) {
                                                prefetchStrategy.a = -1
                                                prefetchStrategy.b?.cancel()
                                                prefetchStrategy.b = null
                                            }
                                            prefetchStrategy.c = forward
                                            prefetchStrategy.a = index
                                            prefetchStrategy.b = prefetchScheduler.a(index)
                                        }
                                        if (forward) {
                                            val lastItem = kotlin.collections.s_2.m0(measureResult.i())
                                            val spacing = measureResult.h()
                                            val offset = lastItem.offset
                                            // The sum is compared with the distance scrolled. For
                                            // example, a()=100, offset=250, spacing=8 and j()=400
                                            // give -42. A consumed value of -50 gives 50, which is
                                            // not below -42, so c() is not called.
                                            if (lastItem.a() + offset + spacing - measureResult.j() < -consumed) {
                                                prefetchStrategy.b?.c()
                                            }
                                        } else {
                                            val firstItem = kotlin.collections.s_2.d0(measureResult.i())
                                            if (measureResult.l() - firstItem.offset < consumed) {
                                                prefetchStrategy.b?.c()
                                            }
                                        }
                                    }
                                }
                                // The consumed amount is stored in e whenever prefetch is on, even
                                // if the item list was empty.
                                prefetchStrategy.e = consumed
                            }
                        } else {
                            // This fallback calls k?.f() and then runs the same prefetch steps
                            // against state.j() instead of the rejected result.
                            state.k?.f()
                            val consumed = pendingScroll - state.h_2
                            val layoutInfo = state.j()
                            if (prefetchEnabled) {
                                if (!layoutInfo.i().isEmpty()) {
                                    val forward = consumed < 0.0f
                                    val index = androidx.compose.foundation.lazy.a_2.a(layoutInfo, forward)
                                    if (index >= 0 && index < layoutInfo.f()) {
                                        if (index != prefetchStrategy.a) {
                                            if (prefetchStrategy.c != forward) {
                                                prefetchStrategy.a = -1
                                                prefetchStrategy.b?.cancel()
                                                prefetchStrategy.b = null
                                            }
                                            prefetchStrategy.c = forward
                                            prefetchStrategy.a = index
                                            prefetchStrategy.b = prefetchScheduler.a(index)
                                        }
                                        if (forward) {
                                            val lastItem = kotlin.collections.s_2.m0(layoutInfo.i())
                                            val spacing = layoutInfo.h()
                                            val offset = lastItem.offset
                                            if (lastItem.a() + offset + spacing - layoutInfo.j() < -consumed) {
                                                prefetchStrategy.b?.c()
                                            }
                                        } else {
                                            val firstItem = kotlin.collections.s_2.d0(layoutInfo.i())
                                            if (layoutInfo.l() - firstItem.offset < consumed) {
                                                prefetchStrategy.b?.c()
                                            }
                                        }
                                    }
                                }
                                prefetchStrategy.e = consumed
                            }
                        }
                    }
                    // Hand back whatever part of the scroll could not be applied.
                    if (!(Math.abs(state.h_2) <= 0.5f)) {
                        // Whatever is still pending is removed from the reported delta and
                        // cleared. For example, if a delta of 10 is left entirely in h_2, the
                        // branch returns 0.
                        delta -= state.h_2
                        state.h_2 = 0.0f
                    }
                }
                -delta
            }
            4 -> {
                // Calls i1_2.a_2.k with arg and target at x and y offsets of 0.
                i1_2.a_2.k(arg as i1_2.a_2, target as i1_2, 0, 0)
                Unit
            }
            5 -> {
                val state = target as l0_2
                val delta = arg as Float
                val number: Number = delta
                var floatValue: Float = delta
                val currentPosition = com.th3rdwave.safeareacontext.f_2.h(state)
                // The fraction left over from the last call in i is added before rounding. For
                // example, i=0.3 plus 1.4 gives 1.7, which rounds to 2 and leaves i at -0.3.
                val accumulated = state.i + floatValue
                val rounded = Rounding.roundToLong(accumulated)
                state.i = accumulated - rounded
                // A delta smaller than 0.0001 in size skips all work and is returned unchanged.
                if (!(Math.abs(floatValue) < 0.0001f)) {
                    val newPosition = currentPosition + rounded
                    // The new position is clamped between h_2 and g.
                    val coerced = LongBounds.clamp(newPosition, state.h_2, state.g)
                    val wasCoerced = newPosition != coerced
                    val consumed = coerced - currentPosition
                    val consumedFloat = consumed.toFloat()
                    state.j = consumedFloat
                    // G and H are updated only when the position moved. A zero move leaves their
                    // previous values.
                    if (Math.abs(consumed) != 0L) {
                        state.G.value = consumedFloat > 0.0f
                        state.H.value = consumedFloat < 0.0f
                    }
                    val layoutResult = state.p.value as g0_2
                    val scrolled = consumed.toInt()
                    // The layout is asked to shift by the negated pixel count.
                    val offset = -scrolled
                    var applied: g0_2? = null
                    val candidate = layoutResult.o(offset)
                    if (candidate != null) {
                        val approachResult = state.b
                        // If an approach result b exists, it must also accept the shift, or
                        // applied stays null and the fallback runs.
                        if (approachResult != null) {
                            val scrolledApproach = approachResult.o(offset)
                            if (scrolledApproach != null) {
                                state.b = scrolledApproach
                                applied = candidate
                            }
                        } else {
                            applied = candidate
                        }
                    }
                    if (applied != null) {
                        state.h(applied, state.a, true)
                        ScopeInvalidator.invalidate(state.C)
                    } else {
                        val scrollPosition = state.d
                        val owner = scrollPosition.a
                        val offsetState = scrollPosition.c
                        // The fallback turns pixels into a page fraction by dividing by owner.q(),
                        // and uses 0 when that is 0. For example, 150 px with q()=600 adds 0.25 to
                        // the offset state.
                        val pageDelta = if (owner.q() != 0) scrolled.toFloat() / owner.q() else 0.0f
                        offsetState.q(offsetState.e() + pageDelta)
                        val remeasurement = state.y.value as l1_2?
                        remeasurement?.f()
                    }
                    // When clamped, the amount actually moved is returned, not the request. For
                    // example, at position 990 with an upper bound of 1000, a delta of 25 returns
                    // 10.
                    floatValue = (if (wasCoerced) consumed else number).toFloat()
                }
                floatValue
            }
            6 -> {
                (target as androidx.compose.foundation.text.contextmenu.internal.d_2).h_2?.invalidate()
                Unit
            }
            // The value e of arg is passed through UnitConversions.convert before being handed to
            // E0.
            7 -> (target as androidx.compose.runtime.composer.gapbuffer.h).E0(UnitConversions.convert((arg as d1_2).e))
            8 -> {
                (target as p_2).h_2 = arg as Database
                Unit
            }
            // Delegates to NativeAnimatedModule.d with the integer set and the array builder.
            9 -> NativeAnimatedModule.d(target as Set<Int>, arg as ReadableArrayBuilder)
            // Returns the result of DefaultTurboModuleManagerDelegate.Builder.a for the given
            // provider and context.
            10 -> DefaultTurboModuleManagerDelegate.Builder.a(target as Function0, arg as ReactApplicationContext)
            // This compares references, not equals, so an equal but different object still returns
            // true.
            11 -> (target as kotlin.jvm.internal.Ref.ObjectRef<*>).element !== arg
            12 -> {
                (target as com.dratanex.iot.connect.ui.dev.bind.ScanDeviceActivity).init()
                Unit
            }
            13 -> {
                val fragment = target as com.dratanex.iot.connect.ui.dialog.PB610ConnectionHelpDialog
                val binding = arg as DialogPb610ConnectionBinding
                binding.backgroundImage.setImageResource(
                    if (fragment.requireArguments().getBoolean("arg_is_collaboration")) R.mipmap.pb610_con_dialog_bg2
                    else R.mipmap.pb610_con_dialog_bg2_w
                )
                Unit
            }
            14 -> {
                val fragment = target as com.dratanex.iot.connect.ui.fragment.deviceSetup.WifiConfigFragment
                // A null text is treated as an empty string.
                val text = (arg as CharSequence?)?.toString() ?: ""
                (fragment.viewBinding!! as WifiConfigBinding).titleBar.setActionEnabled(text.length > 0)
                fragment.configViewModel.updateSsidText(text)
                fragment.setupViewModel.updateSSID(text)
                Unit
            }
            15 -> {
                val fragment = target as com.dratanex.iot.connect.ui.fragment.home.DevicesFragment
                val device = arg as HomeDevice
                // Permission is checked only for devices that ask for it. Without it, a permission
                // request is made instead of opening the device.
                if (device.requestBlePermission) {
                    val activity = fragment.requireActivity()
                    if (!PermissionUtils.hasBlePermission(activity)) {
                        fragment.requestBluetoothPermission(device, 0)
                    } else {
                        fragment.openDevice(device)
                    }
                } else {
                    fragment.openDevice(device)
                }
                Unit
            }
            16 -> {
                (target as com.dratanex.uikit.dialog.DialogSlotBase).clickListener?.invoke(arg)
                Unit
            }
            // Uses the collection's own contains, so equality follows its rules.
            17 -> (target as Collection<Any?>).contains(arg)
            // Delegates to kotlin.collections.a_2.b with the target and arg.
            18 -> kotlin.collections.a_2.b(target as kotlin.collections.a_2<*>, arg)
            else -> {
                target as kotlin.jvm.internal.s_2
                val projection = arg as KTypeProjection
                // A null variance marks a star projection, which is rendered as "*".
                if (projection.variance == null) {
                    "*"
                } else {
                    val reference = projection.type as? s_2
                    // A type of class s_2 is rendered through a(true). Any other type uses
                    // toString.
                    var text = reference?.a(true) ?: projection.type.toString()
                    // Only IN and OUT add a prefix. For example, IN renders as "in " followed by
                    // the type text, while INVARIANT leaves the text unchanged.
                    when (projection.variance) {
                        KVariance.INVARIANT -> {}
                        KVariance.IN -> text = "in ".plus(text)
                        KVariance.OUT -> text = "out ".plus(text)
                        else -> throw NoWhenBranchMatchedException()
                    }
                    text
                }
            }
        }
    }
}
