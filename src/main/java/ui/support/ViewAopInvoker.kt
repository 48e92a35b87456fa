/*
 * Gathers static helpers for Java-facing call sites, together with an invoker that routes
 * intercepted method calls to fixed bodies by numeric id. The invoker gets the intercepted target
 * and argument array and casts both according to its id. The other helpers each stand alone: they
 * build Compose modifiers, map key events, clamp fractions, delete or walk file trees, convert
 * between Kotlin and Java classes, and convert between Android and app rectangle types.
 * setLifecycleOwner and findLifecycleOwner share one view tag id, so an owner set on one view is
 * found from any view whose parent chain, followed through RnPerfLogger.parentOf, reaches it.
 */
package ui.support

import android.content.pm.PackageManager
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.LifecycleOwner
import app.di.MultiLambda
import app.geometry.FloatBounds
import app.unit.IntBounds
import com.flyjingfish.android_aop_annotation.utils.AopMethodInvoker
import com.dratanex.care.domain.device.setup.model.BleScanDevice
import com.dratanex.care.domain.model.ProductGroup
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.adapter.DeviceBigCardAdapter
import com.dratanex.iot.connect.adapter.ProductGroupAdapter
import com.dratanex.iot.connect.adapter.ScanDeviceAdapter
import com.dratanex.iot.connect.producttest.PortTimerOffDialog
import com.dratanex.iot.connect.ui.MainActivity
import com.dratanex.iot.connect.ui.demo.dispatchMethodRefClick
import com.dratanex.iot.connect.ui.dev.PB610DetailActivity
import com.dratanex.iot.connect.ui.dev.PB610FactoryTestActivity
import com.dratanex.iot.connect.ui.dev.PB610SettingsActivity
import com.dratanex.iot.connect.ui.dev.bind.ScanDeviceActivity
import com.dratanex.iot.connect.ui.dialog.AppUpgradeDialog
import com.dratanex.iot.connect.ui.dialog.CommonEditNewDialog
import com.dratanex.iot.connect.ui.dialog.ImagePickerDialog
import com.dratanex.iot.connect.ui.dialog.SingleChoiceDialog
import com.dratanex.iot.connect.ui.fragment.deviceSetup.BaseBleDeviceSetupFragment
import com.dratanex.iot.connect.ui.user.AboutActivity
import com.dratanex.iot.connect.ui.user.AopViewDispatcher
import com.dratanex.iot.connect.ui.user.FeedbackWebViewActivity
import com.dratanex.iot.connect.ui.user.InformationProtectionActivity
import com.dratanex.iot.connect.ui.user.PermissionActivity
import com.dratanex.iot.connect.ui.user.RegisterActivity
import file.listener.FileCallback
import kotlin.Function0
import model.DeviceItem
import perf.RnPerfLogger

import java.io.File
import java.lang.annotation.Annotation

import kotlin.reflect.KClass

/**
 * Helper functions for views, Compose modifiers, class mapping and files,
 * plus the AndroidAOP method dispatcher.
 */
object ViewAopSupport {

    /**
     * Invokes the method body selected by [dispatchId].
     */
    class ViewAopInvoker(val dispatchId: Int) : AopMethodInvoker {
        @Throws(PackageManager.NameNotFoundException::class)
        override fun invoke(target: Any?, params: Array<Any?>): Any? {
            // Each id casts params by position to the types its target method expects, and a
            // mismatch throws ClassCastException. Ids 12 and 24 use target as the receiver, while
            // ids 13 and 23 take only a View. Any id not listed, including ids below 8, runs the
            // RegisterActivity branch.
            when (dispatchId) {
                8 -> DeviceBigCardAdapter.onConnectClick(params[0] as DeviceBigCardAdapter, params[1] as DeviceItem, params[2] as View)
                9 -> ProductGroupAdapter.onGroupItemClick(params[0] as ProductGroupAdapter, params[1] as ProductGroup, params[2] as View)
                10 -> ScanDeviceAdapter.handleDeviceClick(params[0] as ScanDeviceAdapter, params[1] as BleScanDevice, params[2] as View)
                11 -> PortTimerOffDialog.dispatchCancelClick(params[0] as PortTimerOffDialog, params[1] as View)
                12 -> (target as MainActivity).onCreateBody(params[0] as Bundle?)
                13 -> dispatchMethodRefClick(params[0] as View)
                14 -> PB610DetailActivity.onConnectClick(params[0] as PB610DetailActivity, params[1] as View)
                15 -> PB610FactoryTestActivity.onInitViewClick(params[0] as PB610FactoryTestActivity, params[1] as View)
                16 -> PB610SettingsActivity.onSetupClick0(params[0] as PB610SettingsActivity, params[1] as View)
                17 -> ScanDeviceActivity.onInitViewClick2(params[0] as ScanDeviceActivity, params[1] as View)
                18 -> AppUpgradeDialog.onSetupClicks2(params[0] as AppUpgradeDialog, params[1] as View)
                19 -> CommonEditNewDialog.onInitViewClick0(params[0] as CommonEditNewDialog, params[1] as View)
                20 -> ImagePickerDialog.onInitViewClick2(params[0] as ImagePickerDialog, params[1] as View)
                21 -> SingleChoiceDialog.onInitViewClick0(params[0] as SingleChoiceDialog, params[1] as View)
                // Id 22 passes a Function0 in params[0] instead of a receiver object.
                22 -> BaseBleDeviceSetupFragment.onBottomButtonClick(params[0] as Function0<Unit>, params[1] as View)
                23 -> AboutActivity.onInitListenerClick2(params[0] as View)
                24 -> (target as FeedbackWebViewActivity).onDestroyBody()
                25 -> InformationProtectionActivity.onInitObserverClick2(params[0] as InformationProtectionActivity, params[1] as View)
                26 -> PermissionActivity.onInitObserverClick0(params[0] as PermissionActivity, params[1] as View)
                else -> RegisterActivity.onInitListenerClick2(params[0] as RegisterActivity, params[1] as View)
            }
            // Every branch returns null, so intercepted methods are treated as returning no value.
            return null
        }
    }

    @JvmStatic
    fun clickableNoIndication(modifier: Modifier, onClick: Function0<Unit>): Modifier {
        // Each call allocates its own MutableInteractionSource, so press state is not shared, and
        // indication = null means no press feedback is drawn.
        return modifier.clickable(interactionSource = MutableInteractionSource(), indication = null, onClick = onClick)
    }

    @JvmStatic
    fun toComposeKeyId(event: KeyEvent): Long {
        // The result depends only on the key code, so down and up events for the same key map to
        // the same id.
        return AopViewDispatcher.packIntToLong(event.keyCode)
    }

    @JvmStatic
    fun actionType(event: KeyEvent): Int {
        // ACTION_UP maps to 1, ACTION_DOWN to 2, and any other action, such as ACTION_MULTIPLE, to
        // 0.
        return when (event.action) {
            KeyEvent.ACTION_UP -> 1
            KeyEvent.ACTION_DOWN -> 2
            else -> 0
        }
    }

    /**
     * Clamps [fraction] to [0, 1] and stores it at [index]; stores NaN when the
     * input lay outside that range beyond a small tolerance. Returns 1 if a number was stored.
     */
    @JvmStatic
    fun storeClampedFraction(fraction: Float, values: FloatArray, index: Int): Int {
        // Negative input stays at 0 because the assignment below is skipped, but NaN passes the
        // negated test and is kept as NaN.
        var clamped = 0.0f
        if (!(fraction < 0.0f)) clamped = fraction
        if (clamped > 1.0f) clamped = 1.0f
        // The tolerance lets float noise through: 1.000001f clamps to 1 with a difference of about
        // 9.5e-7 and is stored as 1, while 1.5 differs by 0.5 and becomes NaN.
        if (Math.abs(clamped - fraction) > 1.05E-6f) {
            clamped = Float.NaN
        }
        values[index] = clamped
        // Returns 0 whenever NaN was stored, whether from out-of-range input or from NaN input.
        return if (!clamped.isNaN()) 1 else 0
    }

    @JvmStatic
    fun clearSemantics(modifier: Modifier): Modifier {
        // The first argument is mergeDescendants = false, so this node does not merge the
        // semantics of its children.
        return modifier.semantics(false, MultiLambda(9))
    }

    @JvmStatic
    fun deleteRecursively(file: File): Boolean {
        // Children are deleted before their directory so that it is empty when its own delete
        // runs; the result reports only whether the given file itself was deleted.
        if (file.isDirectory) {
            file.listFiles()?.forEach { deleteRecursively(it) }
        }
        return file.delete()
    }

    @JvmStatic
    fun walkFilesRecursively(file: File, listener: FileCallback) {
        // Calls are ordered as onRemoved for the directory, then its children in listFiles order
        // (subdirectories recursively, plain files through onUpdated), then onCreated. A plain
        // file passed in gets only onRemoved and onCreated, because listFiles returns null for it.
        listener.onRemoved(file)
        file.listFiles()?.forEach { if (it.isDirectory) walkFilesRecursively(it, listener) else listener.onUpdated(it) }
        listener.onCreated(file)
    }

    @JvmStatic
    fun currentThreadId(): Long {
        // Reports the id of whichever thread calls this method.
        return Thread.currentThread().id
    }

    /**
     * The result for Int::class is the primitive int class.
     */
    @JvmStatic
    fun toJavaClass(kClass: KClass<*>): Class<*> = kClass.java

    @JvmStatic
    fun toPrimitiveClass(kClass: KClass<*>): Class<Any>? {
        val javaClass = kClass.java
        // Primitives are returned as they are and wrapper names map to their primitives, so
        // Integer gives int and Void gives Void.TYPE; any other class, such as String, gives null.
        if (javaClass.isPrimitive) return javaClass as Class<Any>
        return when (javaClass.name) {
            "java.lang.Byte" -> Byte::class.javaPrimitiveType as Class<Any>?
            "java.lang.Short" -> Short::class.javaPrimitiveType as Class<Any>?
            "java.lang.Integer" -> Int::class.javaPrimitiveType as Class<Any>?
            "java.lang.Long" -> Long::class.javaPrimitiveType as Class<Any>?
            "java.lang.Float" -> Float::class.javaPrimitiveType as Class<Any>?
            "java.lang.Double" -> Double::class.javaPrimitiveType as Class<Any>?
            "java.lang.Character" -> Char::class.javaPrimitiveType as Class<Any>?
            "java.lang.Boolean" -> Boolean::class.javaPrimitiveType as Class<Any>?
            "java.lang.Void" -> Void.TYPE as Class<Any>
            else -> null
        }
    }

    @JvmStatic
    fun toWrapperClass(kClass: KClass<*>): Class<Any?> {
        val javaClass = kClass.java
        // This is the inverse of toPrimitiveClass: non-primitive classes pass through unchanged,
        // and int gives Integer, while void gives java.lang.Void.
        if (!javaClass.isPrimitive) return javaClass as Class<Any?>
        return when (javaClass.name) {
            "byte" -> Byte::class.javaObjectType as Class<Any?>
            "short" -> Short::class.javaObjectType as Class<Any?>
            "int" -> Int::class.javaObjectType as Class<Any?>
            "long" -> Long::class.javaObjectType as Class<Any?>
            "float" -> Float::class.javaObjectType as Class<Any?>
            "double" -> Double::class.javaObjectType as Class<Any?>
            "char" -> Char::class.javaObjectType as Class<Any?>
            "boolean" -> Boolean::class.javaObjectType as Class<Any?>
            "void" -> Void::class.java as Class<Any?>
            else -> javaClass as Class<Any?>
        }
    }

    @JvmStatic
    fun annotationClass(annotation: Annotation): KClass<*> = getKotlinClass(annotation.annotationType())

    @JvmStatic
    fun getKotlinClass(aClass: Class<*>): KClass<*> = aClass.kotlin

    @JvmStatic
    fun toAndroidRect(rect: IntBounds): Rect {
        // Fields are copied in left, top, right, bottom order, which matches both constructors.
        return Rect(rect.left, rect.top, rect.right, rect.bottom)
    }

    @JvmStatic
    fun toAndroidRectF(rect: FloatBounds): RectF {
        return RectF(rect.left, rect.top, rect.right, rect.bottom)
    }

    @JvmStatic
    fun toComposeRect(rect: Rect): FloatBounds {
        // Int coordinates become floats; values are exact up to 2^24 in magnitude.
        return FloatBounds(rect.left.toFloat(), rect.top.toFloat(), rect.right.toFloat(), rect.bottom.toFloat())
    }

    @JvmStatic
    fun toComposeRectF(rect: RectF): FloatBounds {
        return FloatBounds(rect.left, rect.top, rect.right, rect.bottom)
    }

    @JvmStatic
    fun setLifecycleOwner(view: View, lifecycleOwner: LifecycleOwner?) {
        // Passing null clears the owner stored in this view's tag.
        view.setTag(R.id.view_tree_lifecycle_owner, lifecycleOwner)
    }

    @JvmStatic
    fun findLifecycleOwner(view: View): LifecycleOwner? {
        // The search begins at the view itself, so the nearest owner wins over any set on an
        // ancestor.
        var currentView: View? = view
        while (currentView != null) {
            val owner = currentView.getTag(R.id.view_tree_lifecycle_owner) as? LifecycleOwner
            if (owner != null) return owner
            // The walk ends with null when parentOf yields null or anything that is not a View.
            currentView = RnPerfLogger.parentOf(currentView) as? View
        }
        return null
    }
}
