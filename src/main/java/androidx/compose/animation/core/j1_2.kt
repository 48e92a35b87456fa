/*
 * Bundles many unrelated zero-argument actions into one Function0: the integer a picks the action
 * and b is the single captured object it works on. invoke casts b to the type that action needs,
 * so pairing a with the wrong kind of object throws ClassCastException. Actions run only for their
 * effect return Unit, the others return what they compute. Any a not matched by a numbered branch
 * submits b as a text request.
 */
package androidx.compose.animation.core

import android.app.RemoteAction
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.AbstractClickableNode
import androidx.compose.foundation.MagnifierNode
import androidx.compose.foundation.lazy.layout.LazyLayoutSemanticsModifierNode
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper

import com.ixleto.iot.appsdk.libapiclient.httpclient.IoTAPIClientImpl
import com.dratanex.care.domain.device.thing.impl.StringThingProperty
import com.dratanex.care.domain.device.thing.impl.ThingFlowTransform
import com.dratanex.care.repo.AppConfigRepositoryImpl
import com.dratanex.commonui.dialog.CommonNewDialog
import com.dratanex.device.usb.USBDeviceManager
import com.dratanex.iot.connect.ui.dev.bind.BleDeviceSetupActivity
import com.dratanex.iot.connect.ui.dev.bind.ScanDeviceActivity
import com.dratanex.iot.connect.ui.dev.bind.ScanTargetDevFragment
import com.dratanex.iot.connect.ui.dialog.CommonEditNewDialog
import com.dratanex.iot.connect.ui.dialog.common.VerticalButtonCommonDialog
import com.dratanex.iot.connect.ui.user.UserRequests
import com.dratanex.rnmodule.bridge.ImagePickerUiCapability
import com.dratanex.rnmodule.communication.UGRNThingBridge
import com.dratanex.uikit.dialog.DeviceFoundDialog

import config.AppUpdateConfig
import kotlin.Function0
import holder.ActivityHolder
import logging.AppLogger as Logger
import app.device.product.PowerBankModel
import request.Request

import java.lang.reflect.Modifier
import java.util.Locale

import org.koin.androidx.scope.ComponentActivityExtKt
import org.koin.core.context.GlobalContext

// [a] selects which captured action runs against [b].
class j1_2(
    @JvmField val b: Any?,
    @JvmField val a: Int
) : Function0 {
    override fun invoke(): Any? {
        return when (a) {
            0 -> (b as Transition<*>).b()
            1 -> {
                (b as AbstractClickableNode).w.invoke()
                // Always reports true after invoking w.
                true
            }
            2 -> {
                (b as MagnifierNode).p2()
                Unit
            }
            // Reads the Int held in o.a and returns it as a Float.
            3 -> (b as androidx.compose.foundation.u1_2).o.a.intValue.toFloat()
            4 -> (b as LazyLayoutSemanticsModifierNode).p.f()
            // Throws if the list has fewer than three elements or its third element is not an Int.
            5 -> (b as List<*>)[2] as Int
            6 -> androidx.compose.foundation.text.contextmenu.internal.d0_2.b(b as RemoteAction)
            7 -> {
                val database = (b as androidx.room.h).a
                // True unless j() is true while l() is false, that is !j() || l().
                !(database.j() && !database.l())
            }
            8 -> {
                val factory = b as FrameworkSQLiteOpenHelper
                val context = factory.a
                val name = factory.b
                // Each call builds a new OpenHelper from the factory's a, b and c, with a fresh
                // a_2 holder whose a is cleared, and applies factory.e to write-ahead logging.
                val dbRef = FrameworkSQLiteOpenHelper.a_2()
                dbRef.a = null
                val callback = factory.c
                val helper = FrameworkSQLiteOpenHelper.OpenHelper(context, name, dbRef, callback)
                helper.setWriteAheadLoggingEnabled(factory.e)
                helper
            }
            9 -> {
                val provider = b as androidx.window.layout.f_2
                // Reflection failures such as a missing class or method leave invoke as
                // exceptions; only a public getWindowLayoutComponent whose return type is exactly
                // provider.b() gives true.
                val extensionsClass = provider.c.a.loadClass("androidx.window.extensions.WindowExtensions")
                val method = extensionsClass.getMethod("getWindowLayoutComponent")
                val componentClass = provider.b()
                Modifier.isPublic(method.modifiers) && method.returnType == componentClass
            }
            10 -> {
                val holder = b as coil3.b_2
                val factories = holder.e
                val destination = ArrayList<Any?>()
                val size = factories.size
                for (index in 0 until size) {
                    // Concatenates what each factory returns: factories yielding [x] and [y, z]
                    // give [x, y, z].
                    destination.addAll((factories[index] as Function0).invoke() as Iterable<Any?>)
                }
                // Clearing e makes any later invocation return an empty list without calling the
                // factories again.
                holder.e = emptyList()
                destination
            }
            11 -> {
                val property = b as StringThingProperty
                // Observes the property by its key and type identifier and wraps the resulting
                // flow.
                val flow = property.repository.observeProperty(
                    property.key,
                    property.getPropertyType().identifier
                )
                ThingFlowTransform(flow, 0)
            }
            12 -> AppConfigRepositoryImpl.buildResourceGroupByRaw(b as AppConfigRepositoryImpl)
            13 -> {
                val manager = b as USBDeviceManager
                val size = manager.midiDeviceSource.getDevices().size
                val logLevel = Logger.level
                // Logs the MIDI device count under the USBDeviceManager tag, then sends Unit on
                // the channel of deviceListChanged.
                android.support.v4.media.session.a_2.n(
                    size,
                    "midi: device list changed, count=",
                    "USBDeviceManager"
                )
                val channel = manager.deviceListChanged.channel
                channel.g(Unit)
                Unit
            }
            14 -> {
                (b as BleDeviceSetupActivity).inProgress = false
                Unit
            }
            15 -> {
                val activity = b as ScanDeviceActivity
                val clickInfo = ScanDeviceActivity.refreshClickInfo
                activity.refresh()
                Unit
            }
            16 -> {
                val fragment = b as ScanTargetDevFragment
                val packageName = fragment.requireContext().packageName
                try {
                    // Asks an app market to open the details page for this app's own package.
                    val uri = Uri.parse("market://details?id=$packageName")
                    fragment.startActivity(Intent("android.intent.action.VIEW", uri))
                } catch (e: ActivityNotFoundException) {
                    val logLevel = Logger.level
                    Logger.logError("ScanTargetDevFragment", "App market not found", e)
                    // Fall back to the configured download address when no app market is installed.
                    val updateFileUrl = android.support.v4.media.b_2.r(GlobalContext)
                        .get<AppUpdateConfig>(AppUpdateConfig::class, null, null)
                        .updateFileUrl
                    // A blank configured address opens nothing.
                    val url = if (!updateFileUrl.isBlank()) updateFileUrl else null
                    if (url != null) {
                        val uri = Uri.parse(url)
                        fragment.startActivity(Intent("android.intent.action.VIEW", uri))
                    }
                }
                Unit
            }
            17 -> {
                val arguments = (b as CommonEditNewDialog).arguments
                // Missing arguments or a missing key default to true; branch 18 reads the same key
                // but defaults to false.
                arguments?.getBoolean("cancelOutside", true) ?: true
            }
            18 -> {
                val arguments = (b as VerticalButtonCommonDialog).arguments
                arguments?.getBoolean("cancelOutside", false) ?: false
            }
            19 -> {
                val activity = b as androidx.fragment.app.q_2
                // Each call creates a new ActivityHolder pointing at the captured activity.
                val holder = ActivityHolder()
                holder.activity = activity
                holder
            }
            20 -> ImagePickerUiCapability.createPickerLauncher(b as ImagePickerUiCapability)
            21 -> UGRNThingBridge.createThingHandler(b as UGRNThingBridge)
            // requireArguments throws when the dialog has no arguments; otherwise a missing key
            // means false.
            22 -> (b as DeviceFoundDialog).requireArguments().getBoolean("arg_show_close", false)
            23 -> {
                val arguments = (b as CommonNewDialog).arguments
                arguments?.getBoolean("cancelable", true) ?: true
            }
            24 -> IoTAPIClientImpl.createApiService(b as IoTAPIClientImpl)
            25 -> ComponentActivityExtKt.a(b as androidx.activity.k_2)
            // Zero-padded uppercase hex of at least six digits, with Locale.ROOT so the case
            // change does not depend on the device locale; a rating of 255 gives 0000FF.
            26 -> String.format("%06X", (b as PowerBankModel).getRating()).uppercase(Locale.ROOT)
            else -> UserRequests.submit(Request.Text(b as String))
        }
    }
}
