/*
 * Supports method weaving in two roles. As an interceptor it lets a method annotated with
 * CheckNetwork run only when a validated internet connection exists. As an invoker it uses its
 * fixed kind to call one woven method directly. The companion holds static helpers that keep no
 * state between calls. They load and render a ComposeScreen by class name, run throwing
 * precondition checks built on a small %s formatter, read SQLite's change count and multiply
 * packed float pairs. intercept and invoke share no state.
 */
package app.aop

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.compose.foundation.text.contextmenu.internal.c0_2
import androidx.compose.runtime.i_2
import androidx.compose.ui.h
import androidx.compose.ui.input.pointer.b_2
import androidx.compose.ui.input.pointer.l_2

import com.flyjingfish.android_aop_core.AndroidAopContentProvider
import com.flyjingfish.android_aop_core.annotations.CheckNetwork
import com.flyjingfish.android_aop_annotation.utils.AopMethodInvoker
import com.google.android.material.datepicker.MaterialDatePicker
import com.dratanex.commonui.dialog.CommonNewDialog
import com.dratanex.core.DratanexRnActivity
import com.dratanex.iot.connect.adapter.DeviceBigCardAdapter
import com.dratanex.iot.connect.adapter.SingleSelectAdapter
import com.dratanex.iot.connect.producttest.BleScanDeviceDialog
import com.dratanex.iot.connect.producttest.SwitchSelectionDialog
import com.dratanex.iot.connect.ui.MainActivity
import com.dratanex.iot.connect.ui.dev.PB610BatteryInfoActivity
import com.dratanex.iot.connect.ui.dev.PB610DetailActivity
import com.dratanex.iot.connect.ui.dev.PB610LogRecordActivity
import com.dratanex.iot.connect.ui.dev.PB610ScreenSettingsActivity
import com.dratanex.iot.connect.ui.dev.bind.BleDeviceSetupActivity
import com.dratanex.iot.connect.ui.dev.bind.ScanTargetDevFragment
import com.dratanex.iot.connect.ui.dialog.AppUpgradeDialog
import com.dratanex.iot.connect.ui.dialog.common.AffirmDialog
import com.dratanex.iot.connect.ui.fragment.home.DevicesFragment
import com.dratanex.iot.connect.ui.user.ChangePasswordActivity
import com.dratanex.iot.connect.ui.user.ForgotPasswordActivity
import com.dratanex.iot.connect.ui.user.LoginActivity
import com.dratanex.iot.connect.ui.user.PermissionActivity
import com.dratanex.iot.connect.ui.user.RegisterActivity

import database.DatabaseConnection
import device.DeviceItem
import joinpoint.JoinPoint
import pointcut.AopInterceptor
import screen.ComposeScreen

/**
 * Each instance is fixed to one kind at construction. Only invoke reads kind, while intercept
 * behaves the same for every kind.
 */
class AopSupport(
    @JvmField val kind: Int,
) : AopInterceptor, AopMethodInvoker {
    companion object {
        @JvmField
        var instance: AopSupport? = null

        @JvmField
        var enabled = false

        // Instantiates the screen class named by screenClass (Kotlin object or no-arg class) and renders it.
        @JvmStatic
        fun showComposeScreen(
            screenClass: String?,
            screenArgs: Bundle?,
            parentComposer: i_2,
            event: Int
        ) {
            val composer = parentComposer.h(617592889)
            // Packs three inputs into one bit set: 4 or 2 from the check on screenClass, 32 or 16
            // from the check on screenArgs, plus any bits the caller passed in event. With event
            // 0, a passing screenClass check and a failing screenArgs check, dirty is 4 or 16 =
            // 20.
            val dirty = (if (composer.S(screenClass)) 4 else 2) or event or
                    (if (composer.D(screenArgs)) 32 else 16)
            // For dirty 20, dirty and 0x13 is 16, which differs from 18, so the second argument is
            // true.
            if (composer.r(dirty and 1, (dirty and 0x13) != 18)) {
                // A null class name skips loading and rendering and returns here, so the value
                // assigned at the end of the method is never built on this path.
                if (screenClass == null) {
                    composer.l()?.d = c0_2(event, screenClass, screenArgs, 2)
                    return
                } else {
                    // dirty and 14 keeps bits 2, 4 and 8. For dirty 20 it is 4, so trampolineClass
                    // is 1 and the screen is created even when the value read next is not
                    // i_2.a_2.a.
                    val trampolineClass = if ((dirty and 14) == 4) 1 else 0
                    var entity = composer.B()
                    if (trampolineClass != 0 || entity === i_2.a_2.a) {
                        // Class.forName throws ClassNotFoundException for an unknown name. The
                        // cast below throws ClassCastException if the loaded class is not a
                        // ComposeScreen.
                        var obj = Class.forName(screenClass)
                        try {
                            // A Kotlin object exposes its single instance through a public static
                            // INSTANCE field, read here with a null receiver. A plain class has no
                            // such field and falls to the catch.
                            val staticGetter = obj.getField("INSTANCE")
                            entity = staticGetter.get(null)
                        } catch (e: NoSuchFieldException) {
                            // Needs a no-argument constructor. Otherwise getDeclaredConstructor
                            // throws NoSuchMethodException, which this catch does not handle.
                            val ctor = obj.getDeclaredConstructor()
                            entity = ctor.newInstance()
                        }
                        entity = entity as ComposeScreen

                        composer.t(entity)
                    }
                    (entity as ComposeScreen).Content(screenArgs, composer, dirty shr 3 and 14)
                }
            } else {
                composer.J()
            }
            val endRestartGroup = composer.l()
            if (endRestartGroup == null) return
            endRestartGroup.d = androidx.compose.foundation.lazy.grid.h(screenClass, screenArgs, event)
        }

        @JvmStatic
        fun requireTrue(expression: Boolean?) {
            // The !! turns a null argument into a NullPointerException before the check. False
            // gives an IllegalArgumentException with no message.
            if (!expression!!) {
                throw IllegalArgumentException()
            }
        }

        @JvmStatic
        fun checkArgument(expression: Boolean, msg: String?) {
            if (!expression) {
                throw IllegalArgumentException(msg)
            }
        }

        /**
         * The message is formatted only when the check fails, so a passing check builds no string.
         */
        @JvmStatic
        fun checkArgumentFormat(
            expression: Boolean,
            template: String,
            vararg args: Any?
        ) {
            if (!expression) {
                throw IllegalArgumentException(format(template, *args))
            }
        }

        /**
         * toString on a null errorMessage yields the text null, so the exception always carries a
         * message.
         */
        @JvmStatic
        fun checkNotNull(reference: Any?, errorMessage: String?) {
            if (reference == null) {
                throw NullPointerException(errorMessage.toString())
            }
        }

        /**
         * Unlike checkArgument, failure here raises IllegalStateException and carries no message.
         */
        @JvmStatic
        fun checkState(expression: Boolean) {
            if (!expression) {
                throw IllegalStateException()
            }
        }

        // Replaces each "%s" with the next argument; leftover arguments are appended in brackets.
        @JvmStatic
        fun format(template: String, vararg args: Any?): String {
            var i: Int
            var placeholderStart: Int
            val length = template.length
            // Presizes for about 16 characters per argument plus the template. The builder grows
            // if that is too small.
            val builder = StringBuilder(args.size * 16 + length)
            var templateStart = 0
            i = 0
            // Example: format("a%sb%s", 1, 2, 3) writes a1, then b2, finds no third %s and stops
            // with i = 2, so 3 is appended after the template and the result is a1b2 [3].
            while (i < args.size) {
                placeholderStart = template.indexOf("%s", templateStart)
                if (placeholderStart == -1) {
                    // Leaves i at the first argument that had no placeholder, which the bracketed
                    // tail below starts from.
                    break
                }
                builder.append(template, templateStart, placeholderStart)
                builder.append(args[i])
                // Searching resumes after the placeholder just replaced, so an argument whose text
                // contains %s is never substituted again.
                templateStart = placeholderStart + "%s".length
                i++
            }
            // Copies the rest of the template. When there are fewer arguments than %s markers, the
            // unused markers stay in the output as literal text.
            builder.append(template, templateStart, length)
            if (i < args.size) {
                builder.append(" [")
                builder.append(args[i++])
                while (i < args.size) {
                    builder.append(", ")
                    builder.append(args[i])
                    i++
                }
                builder.append(']')
            }
            return builder.toString()
        }

        @JvmStatic
        fun countChanges(connection: DatabaseConnection): Int {
            var changes: Long = 0
            // SQLite's changes() reports the rows changed by the most recent completed INSERT,
            // UPDATE or DELETE on this same connection, so it must run on the connection that did
            // the write. use closes the statement even if step or getLong throws.
            connection.prepare("SELECT changes()").use { statement ->
                statement.step()
                changes = statement.getLong(0)
            }
            // toInt keeps only the low 32 bits of the count.
            return changes.toInt()
        }

        @JvmStatic
        fun pointerInput(
            modifier: h,
            handler: b_2
        ): h {
            return modifier.U0(l_2(handler))
        }

        // Multiplies two pairs of floats packed into longs (high and low 32 bits) component-wise.
        @JvmStatic
        fun multiplyPacked(a: Long, b: Long): Long {
            // Example: a holds 2.0f high and 3.0f low, b holds 4.0f high and 0.5f low. m is then
            // 8.0f and n is 1.5f, packed back in the same halves.
            val m = Float.fromBits((a shr 32).toInt()) *
                    Float.fromBits((b shr 32).toInt())
            val n = Float.fromBits((a and 0xFFFFFFFFL).toInt()) *
                    Float.fromBits((b and 0xFFFFFFFFL).toInt())
            // Masking n's bits matters: a negative n has its sign bit set, and toLong would
            // sign-extend it across the high half, overwriting m.
            return m.toRawBits().toLong() shl 32 or (n.toRawBits().toLong() and 0xFFFFFFFFL)
        }
    }

    override fun intercept(
        interceptor: JoinPoint,
        annotation: Annotation
    ): Any? {
        val anno = annotation as CheckNetwork
        // When invokeListener is true the connectivity check is skipped and the method always
        // runs.
        if (!anno.invokeListener()) {
            var result: Any? = null
            // error throws IllegalStateException if no context is available yet.
            val context = AndroidAopContentProvider.a
                ?: error("AndroidAopContentProvider not init")
            // connectivity is the value of Context.CONNECTIVITY_SERVICE.
            val cm = context.getSystemService("connectivity") as ConnectivityManager
            val activeNet = cm.activeNetwork
            val caps = activeNet?.let(cm::getNetworkCapabilities)
            // Needs both INTERNET and VALIDATED. No active network gives null capabilities and
            // counts as offline. So does a network that claims internet but has not passed
            // validation.
            val connected = caps != null &&
                    caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            // When offline, the join point never proceeds and null is returned in place of the
            // method's result. The toast appears only for a non-empty toastText.
            if (!connected) {
                if (anno.toastText().isNotEmpty()) {
                    val msg = anno.toastText()
                    val toastContext = AndroidAopContentProvider.a
                        ?: error("AndroidAopContentProvider not init")
                    Toast.makeText(toastContext, msg, Toast.LENGTH_SHORT).show()
                }
            } else {
                result = interceptor.proceed()
            }
            return result
        } else {
            return interceptor.proceed()
        }
    }

    // Calls the original, woven method selected by kind.
    override fun invoke(target: Any?, args: Array<Any?>): Any? {
        // Instance callbacks are called on target. The lambda helpers are static, take their
        // receiver as args[0] and ignore target. Any kind not listed, including 6 and values below
        // 5, falls to the CommonNewDialog branch. A mismatched kind and argument array surfaces as
        // ClassCastException or ArrayIndexOutOfBoundsException.
        when (kind) {
            5 -> (target as MaterialDatePicker<*>)
                .`onPositiveButtonClick`(args[0] as View)
            7 -> (target as DratanexRnActivity)
                .`onSaveInstanceState`(args[0] as Bundle)
            8 -> DeviceBigCardAdapter.`cardBinder$lambda$0$3`(
                args[0] as DeviceBigCardAdapter,
                args[1] as DeviceItem,
                args[2] as View
            )
            9 -> SingleSelectAdapter.`onBindViewHolder$lambda$0`(
                args[0] as SingleSelectAdapter,
                args[1] as SingleSelectAdapter.SingleSelectViewHolder,
                args[2] as View
            )
            10 -> BleScanDeviceDialog.`initView$lambda$2`(
                args[0] as BleScanDeviceDialog, args[1] as View
            )
            11 -> SwitchSelectionDialog.`onViewCreated$lambda$2`(
                args[0] as SwitchSelectionDialog, args[1] as View
            )
            12 -> (target as MainActivity).`onPause`()
            13 -> (target as PB610BatteryInfoActivity)
                .`onCreate`(args[0] as Bundle)
            14 -> PB610DetailActivity.`initView$lambda$8`(
                args[0] as PB610DetailActivity, args[1] as View
            )
            15 -> (target as PB610LogRecordActivity)
                .`onCreate`(args[0] as Bundle)
            16 -> PB610ScreenSettingsActivity.`setupClickListeners$lambda$3`(
                args[0] as PB610ScreenSettingsActivity, args[1] as View
            )
            17 -> (target as BleDeviceSetupActivity).`onResume`()
            18 -> ScanTargetDevFragment.`initView$lambda$2`(
                args[0] as ScanTargetDevFragment, args[1] as View
            )
            19 -> AppUpgradeDialog.`setupClicks$lambda$0`(
                args[0] as AppUpgradeDialog, args[1] as View
            )
            20 -> AffirmDialog.`onCreateView$lambda$1`(
                args[0] as AffirmDialog, args[1] as View
            )
            21 -> DevicesFragment.`initView$lambda$0`(
                args[0] as DevicesFragment, args[1] as View
            )
            22 -> ChangePasswordActivity.`initListener$lambda$0`(
                args[0] as ChangePasswordActivity, args[1] as View
            )
            23 -> ForgotPasswordActivity.`initListener$lambda$1`(
                args[0] as ForgotPasswordActivity, args[1] as View
            )
            // Unlike the other helpers, this one takes only the View, with no receiver.
            24 -> LoginActivity.`initShow$lambda$8`(args[0] as View)
            25 -> PermissionActivity.`initObserver$lambda$1`(
                args[0] as PermissionActivity, args[1] as View
            )
            26 -> RegisterActivity.`initListener$lambda$0`(
                args[0] as RegisterActivity, args[1] as View
            )
            else -> CommonNewDialog.`initView$lambda$2`(
                args[0] as CommonNewDialog, args[1] as View
            )
        }
        // null is returned whatever the called method produced.
        return null
    }
}
