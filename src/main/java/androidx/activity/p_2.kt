/*
 * Holds a second set of no-argument actions, each selected by caseIndex and run on one captured
 * object, in the same shape as o_2. Each branch casts captured to the type it needs and returns
 * either a built value or Unit, and a mismatched object makes that cast throw. Any index above 20
 * falls through to the Koin scope branch.
 */
package androidx.activity

import android.content.ComponentCallbacks

import androidx.compose.foundation.MagnifierNode
import androidx.compose.foundation.selection.h

import coil3.decode.BitmapFactoryDecoder

import com.facebook.react.uimanager.ViewManager
import com.facebook.react.uimanager.ViewManagerRegistry
import com.facebook.react.uimanager.events.PointerEvent
import com.dratanex.care.domain.channel.ble.AbstractBleCmdServer
import com.dratanex.care.domain.channel.ble.BleTimedReader
import com.dratanex.care.repo.device.setup.BaseDevicSetupImpl
import com.dratanex.care.repo.impl.DeviceRepositoryImpl
import com.dratanex.care.repo.local.ProductLocalDataSource
import com.dratanex.db.entity.DeviceEntity
import com.dratanex.device.ble.BleDeviceSession
import com.dratanex.device.ble.BleSessionCallback
import com.dratanex.iot.connect.ui.MainActivity
import com.dratanex.iot.connect.ui.dialog.PB610ConnectionHelpDialog
import com.dratanex.rnmodule.bridge.ImagePickerUiCapability
import com.dratanex.rnmodule.communication.DratanexNativeModule
import com.dratanex.uikit.dialog.DialogPriorityManager

import kotlin.Function0

import geometry.PackedOffset

import util.CollectionUtils

import lifecyclehooks.HostLifecycleObserver
import lifecyclehooks.LifecycleHost

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.JobSupport

import org.koin.android.scope.ComponentCallbacksExtKt
import org.koin.core.component.KoinScopeComponent
import org.koin.core.component.KoinScopeComponentKt

/**
 * Runs one of several no-argument actions on [captured], chosen by [caseIndex].
 */
class p_2(
    @JvmField val captured: Any?,
    @JvmField val caseIndex: Int,
) : Function0 {
    override fun invoke(): Any? = when (caseIndex) {
        0 -> {
            val activity = captured as r_2
            // Case 0 does not call r_2.a now; it returns an e0_2 holding a lambda that calls it
            // later.
            e0_2 { r_2.a(activity) }
        }
        1 -> {
            val placeable = captured as MagnifierNode
            // When A holds null, the fixed packed constant stands in for the Z(0L) result, so a
            // PackedOffset is always returned.
            val layoutCoordinates = (placeable.A.value as androidx.compose.ui.layout.t_2?)?.Z(0L)
            PackedOffset(layoutCoordinates ?: 9205357640488583168L)
        }
        2 -> {
            val toggle = captured as h
            // O receives the negation of N, so a current true passes false and a current false
            // passes true.
            toggle.O.invoke(!toggle.N)
            Unit
        }
        3 -> {
            // The bare cast makes captured usable as ComponentCallbacks for the call below, and it
            // throws if the object is another type.
            captured as ComponentCallbacks
            ComponentCallbacksExtKt.a(captured)
        }
        4 -> { CollectionUtils.createFromFactory(captured as coil3.decode.f_2.a_2) }
        5 -> {
            BitmapFactoryDecoder.b(captured as BitmapFactoryDecoder)
        }
        6 -> ViewManagerRegistry.e(captured as ArrayList<ViewManager<*, *>>)
        7 -> PointerEvent.c(captured as PointerEvent)
        8 -> { BleTimedReader(captured as AbstractBleCmdServer) }
        9 -> { (captured as BaseDevicSetupImpl).createLazyValue() }
        10 -> {
            val repo = captured as DeviceRepositoryImpl
            DeviceRepositoryImpl.createCacheSyncJob(repo)
        }
        11 -> ProductLocalDataSource.toJsonString(captured as List<*>)
        12 -> {
            val session = captured as BleDeviceSession
            BleSessionCallback(session)
        }
        13 -> {
            val ref = captured as Ref.ObjectRef<Any?>
            // Case 13 stores a successful Result of Unit in the shared ref, for code that reads
            // the ref after this runs.
            ref.element = Result.success(Unit)
            Unit
        }
        14 -> {
            val frag = captured as MainActivity
            // Reading javaClass has no effect of its own; the only observable effect of this case
            // is the cast failing when captured is not a MainActivity.
            frag.javaClass
            Unit
        }
        15 -> {
            val factory = captured as PB610ConnectionHelpDialog
            val content = factory.helpContent
            // When helpContent is null, this case does nothing and still returns Unit.
            content?.invoke()
            Unit
        }
        16 -> {
            val helper = captured as ImagePickerUiCapability
            ImagePickerUiCapability.onGallerySourceChosen(helper)
        }
        17 -> {
            val module = captured as DratanexNativeModule
            DratanexNativeModule.getEventEmitterOf(module)
        }
        18 -> {
            // Case 18 passes null to the collection job's a and drops the job. It clears the
            // current request, the request queue, the pending dismiss tag and the tag flows,
            // leaving the manager with no queued or current dialog.
            val manager = captured as DialogPriorityManager
            (manager.collectionJob as JobSupport?)?.a(null)
            manager.collectionJob = null
            manager.currentRequest = null
            manager.requestQueue.clear()
            manager.pendingDismissTag = null
            manager.tagFlows.clear()
            Unit
        }
        19 -> {
            val camera = captured as LifecycleHost
            // The observer is built from the same host that owns the lifecycle it is registered
            // on.
            camera.lifecycle.a(HostLifecycleObserver(camera))
            Unit
        }
        20 -> {
            val task = captured as DeviceEntity
            DeviceEntity.lazyDeviceExtra(task)
        }
        else -> { KoinScopeComponentKt.a(captured as KoinScopeComponent) }
    }
}
