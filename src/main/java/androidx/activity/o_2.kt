/*
 * Bundles many unrelated no-argument actions into one Function0 class. Each instance holds one
 * captured object and a case number. invoke casts the captured object to the type that case
 * expects, runs that case's work, and returns either a built value or Unit. If the case number and
 * the object's type do not match, the cast throws ClassCastException. The cases range from Compose
 * value lookups and system-service reads to decoding a GIF into an animated drawable and resetting
 * USB MIDI connection state.
 */
package androidx.activity

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Movie
import android.graphics.Picture
import android.graphics.Rect
import android.location.LocationManager
import android.view.inputmethod.InputMethodManager

import androidx.compose.animation.core.j_2
import androidx.compose.foundation.MagnifierNode
import androidx.compose.foundation.lazy.layout.LazyLayoutSemanticsModifierNode
import androidx.compose.foundation.m1_2
import androidx.compose.foundation.n1_2
import androidx.compose.foundation.pager.l0_2
import androidx.compose.foundation.u1_2
import androidx.compose.foundation.z1
import androidx.compose.runtime.i1_2
import androidx.fragment.app.Fragment

import cache.CacheSettings

import coil3.gif.PixelOpacity

import com.facebook.react.bridge.ReadableNativeMap
import com.dratanex.care.domain.channel.ble.AbstractBleCmdServer
import com.dratanex.care.domain.channel.ble.BleSendCommand
import com.dratanex.care.domain.model.VoiceTalkList
import com.dratanex.care.repo.device.setup.BaseDevicSetupImpl
import com.dratanex.care.repo.device.setup.DeviceSetupHandler
import com.dratanex.care.repo.impl.DeviceRepositoryImpl
import com.dratanex.common.utils.LocationHelper
import com.dratanex.db.dao.DeviceDaoImpl
import com.dratanex.db.instance.DeviceManagerDB_Impl
import com.dratanex.device.mqtt.adapter.ugiot.adapter.UgMqttSdkAdapter
import com.dratanex.device.usb.USBConnectionState
import com.dratanex.device.usb.USBDeviceDiscoveryEvent
import com.dratanex.device.usb.USBDeviceEvent
import com.dratanex.device.usb.USBDeviceManager
import com.dratanex.device.usb.WchConnectionState
import com.dratanex.iot.connect.manager.PowerBankBleManager
import com.dratanex.midi.comm.MidiTransportCodec
import com.dratanex.rnmodule.bridge.ImagePickerUiCapability

import fragmenthost.FragmentReference

import kotlin.Function0

import geometry.PackedOffset

import gifsupport.AnimationCallbackAdapter
import gifsupport.SourceAdapters

import util.CollectionUtils

import input.NavigationInput

import logging.AppLogger

import preconditions.Preconditions

import reflection.ByteArrayUtils

import java.io.ByteArrayOutputStream
import java.lang.reflect.Modifier

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.JobSupport

/**
 * Runs one of several no-argument actions on [captured], chosen by [caseIndex].
 */
class o_2(
    @JvmField val captured: Any?,
    @JvmField val caseIndex: Int,
) : Function0 {
    /**
     * The result type depends on the case, so a caller must know which case it built before using
     * the returned value; cases that only change state return Unit.
     */
    override fun invoke(): Any? {
        return when (caseIndex) {
            0 -> {
                // Case 0 returns the same NavigationInput instance it passed to
                // navigationEventDispatcher.b, so the caller gets back the exact object the
                // dispatcher received.
                val dispatcher = captured as r_2
                val input = NavigationInput()
                dispatcher.navigationEventDispatcher.b(input)
                input
            }
            1 -> {
                (captured as j_2).f = false
                Unit
            }
            2 -> {
                val node = captured as MagnifierNode
                PackedOffset(node.C)
            }
            // The stored value is an Int, but this case returns it as a Float.
            3 -> { (captured as u1_2).o.e.intValue.toFloat() }
            // Case 4 looks up a value from d_2.a using key n1_2.a, stores it in A and stores its
            // a() result in B. When the lookup yields null, both fields become null, so no stale
            // value remains.
            4 -> {
                val placeable = captured as z1
                (androidx.compose.ui.node.d_2.a(placeable, n1_2.a) as m1_2?).also {
                    placeable.A = it
                    placeable.B = it?.a()
                }
                Unit
            }
            5 -> {
                val node = captured as LazyLayoutSemanticsModifierNode
                node.p.b()
            }
            6 -> {
                val pagerState = captured as l0_2
                pagerState.o()
            }
            // Case 7 never returns null: a null state value throws IllegalStateException with
            // "Required value was null.".
            7 -> {
                (captured as i1_2).value as androidx.compose.ui.layout.t_2?
                    ?: Preconditions.throwIllegalState("Required value was null.")
            }
            8 -> {
                // The cast to InputMethodManager assumes getSystemService returns a non-null
                // service for this context.
                val session = captured as androidx.compose.foundation.text.input.internal.y_2
                val context = session.a.context
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            }
            9 -> { (captured as androidx.compose.runtime.h0_2).c0() }
            10 -> {
                val dao = captured as androidx.room.coroutines.h
                dao.a.a(dao.b)
            }
            11 -> {
                // Case 11 returns true only if FoldingFeature, loaded through layoutInfo.a, has
                // public getBounds returning Rect and public getType and getState returning Int.
                // The checks short-circuit at the first failure. A missing class or method makes
                // loadClass or getMethod throw, and that exception is not caught here.
                val layoutInfo = captured as androidx.window.layout.f_2
                val itemClass = layoutInfo.a.loadClass("androidx.window.extensions.layout.FoldingFeature")
                val getBounds = itemClass.getMethod("getBounds")
                val getType = itemClass.getMethod("getType")
                val getState = itemClass.getMethod("getState")
                ByteArrayUtils.returnsType(getBounds, Rect::class) && Modifier.isPublic(getBounds.modifiers) &&
                        (ByteArrayUtils.returnsType(getType, Int::class) && Modifier.isPublic(getType.modifiers)) &&
                        (ByteArrayUtils.returnsType(getState, Int::class) && Modifier.isPublic(getState.modifiers))
            }
            12 -> { VoiceTalkList.resolveStatusEnum(captured as VoiceTalkList) }
            13 -> { CollectionUtils.createFromPair(captured as Pair<*, *>) }
            14 -> {
                // Case 14 sizes the cache at 0.15 on a low-RAM device and 0.2 otherwise. The catch
                // also yields 0.2 when the ActivityManager lookup or query throws, for example a
                // null service causing a NullPointerException. A low-RAM device therefore produces
                // sizePercent(0.15, context).
                val builder = captured as coil3.i_2.a_2
                val context = builder.a
                val IDLE_POLL_INTERVAL_MS = CacheSettings.Builder()
                val configuredCapValue = try {
                    val currentConnection = context.getSystemService(ActivityManager::class.java).isLowRamDevice
                    if (currentConnection) 0.15 else 0.2
                } catch (_: Exception) { 0.2 }
                IDLE_POLL_INTERVAL_MS.sizePercent(configuredCapValue, context)
                IDLE_POLL_INTERVAL_MS.build()
            }
            15 -> {
                val fetcher = captured as coil3.gif.c_2
                val source = fetcher.a
                val options = fetcher.b
                // l_2.o runs once whatever the outcome: with the thrown error before it is
                // rethrown, or with null from also after a successful decode.
                val wrappedSource = SourceAdapters.adapt(source, true)
                val snapshotStorage = try { Movie.decodeStream(wrappedSource.source().inputStream()) } catch (e: Throwable) {
                    com.facebook.imagepipeline.cache.l_2.o(wrappedSource, e)
                    throw e
                }.also { com.facebook.imagepipeline.cache.l_2.o(wrappedSource, null) }
                // A null Movie, or one whose width or height is 0 or less, is rejected here,
                // before any drawable is built.
                val movie = if (snapshotStorage == null || snapshotStorage.width() <= 0 || snapshotStorage.height() <= 0) {
                    throw IllegalStateException("Failed to decode GIF.")
                } else { snapshotStorage }
                // RGB_565 is chosen only when the movie is opaque and option g is true. Otherwise
                // ARGB_8888 is chosen when b_2.b accepts the option c value, and failing both the
                // configured option b value is used.
                val config = if (movie.isOpaque && coil3.f_2.b(options, coil3.request.i_2.g) as Boolean) { Bitmap.Config.RGB_565
                } else if (coil3.util.b_2.b(coil3.request.i_2.c(options))) { Bitmap.Config.ARGB_8888
                } else { coil3.f_2.b(options, coil3.request.i_2.b) }
                val scale = options.c
                val gifDrawable = coil3.gif.e_2(movie, config, scale)
                val repeatCount = coil3.gif.d_2.a
                // A repeat count of -2 keeps the drawable's own default. -1 and any value of 0 or
                // above are stored in q. Anything lower, such as -5, throws
                // IllegalArgumentException carrying an "Invalid repeatCount: " message with the
                // value.
                if ((coil3.f_2.b(options, repeatCount) as Number).toInt() != -2) {
                    val repeats = (coil3.f_2.b(options, repeatCount) as Number).toInt()
                    if (repeats >= -1) {
                        gifDrawable.q = repeats
                    } else throw IllegalArgumentException(
                        android.support.v4.media.a_2.k(repeats, "Invalid repeatCount: ").toString()
                    )
                }
                var start = coil3.f_2.b(options, coil3.gif.d_2.c) as Function0?
                var end = coil3.f_2.b(options, coil3.gif.d_2.d) as Function0?
                if (start != null || end != null) {
                    val callback = AnimationCallbackAdapter(start, end)
                    gifDrawable.e.add(callback)
                }
                val preFlip = coil3.f_2.b(options, coil3.gif.d_2.b) as coil3.gif.a_2?
                val drawable = gifDrawable.a
                gifDrawable.r = preFlip
                // With an a_2 option present and a movie of positive size, a.a draws once into a
                // Picture of the movie's size. Its returned PixelOpacity goes into t, the
                // recording into s, and u becomes true. Otherwise s is cleared, t is UNCHANGED and
                // u is false.
                if (preFlip == null || drawable.width() <= 0 || drawable.height() <= 0) {
                    gifDrawable.s = null
                    gifDrawable.t = PixelOpacity.UNCHANGED
                    gifDrawable.u = false
                } else {
                    val renderer = Picture()
                    val canvas = renderer.beginRecording(drawable.width(), drawable.height())
                    gifDrawable.t = preFlip.a(canvas)
                    renderer.endRecording()
                    gifDrawable.s = renderer
                    gifDrawable.u = true
                }
                // invalidateSelf follows the field updates so the drawable redraws with the new
                // picture and opacity before it is wrapped and returned.
                gifDrawable.invalidateSelf()
                val result = coil3.l_2.b(gifDrawable)
                coil3.decode.d_2(result, false)
            }
            16 -> { ReadableNativeMap.d(captured as ReadableNativeMap) }
            // Cases 16 to 24 each hand the captured object to a constructor or static helper and
            // return what that produces.
            17 -> { BleSendCommand(captured as AbstractBleCmdServer) }
            18 -> { DeviceSetupHandler(captured as BaseDevicSetupImpl) }
            19 -> { DeviceRepositoryImpl.createDeviceListFlow(captured as DeviceRepositoryImpl) }
            20 -> {
                val helper = captured as LocationHelper
                val locationManager = helper.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                locationManager
            }
            21 -> {
                val database = captured as DeviceManagerDB_Impl
                DeviceDaoImpl(database)
            }
            22 -> {
                val ref = captured as Ref.BooleanRef
                UgMqttSdkAdapter.markRollbackGuard(ref)
            }
            23 -> {
                val adapter = captured as UgMqttSdkAdapter
                UgMqttSdkAdapter.markTerminalAndRetire(adapter)
            }
            24 -> { UgMqttSdkAdapter.boxConnectResult(captured) }
            25 -> {
                // Case 25 resets MIDI state after a disconnect. Under manager.lock it hands a
                // "MIDI disconnected" exception to the frame job's M and drops the job. It sets
                // packet index and expected sequence to -1, starts an empty response buffer and
                // builds a fresh frame codec, so a later connection begins with empty framing
                // state.
                val manager = captured as USBDeviceManager
                AppLogger.log("USBDeviceManager", "midi: disconnected")
                synchronized(manager.lock) {
                    manager.frameJob?.M(Exception("MIDI disconnected"))
                    manager.frameJob = null
                    manager.lastPacketIndex = -1
                    manager.expectedSequence = -1
                    manager.responseBuffer = ByteArrayOutputStream()
                    val ctx = manager.powerBankProtocolContext
                    manager.frameCodec = ctx.createFrameCodec()
                }
                // These fields are written outside the lock. The MIDI codec returns to SYSEX_7BIT,
                // the connecting and authenticated flags clear, and both state flows report CLOSED
                // and DISCONNECTED.
                manager.connecting2 = false
                manager.midiCodec = MidiTransportCodec.SYSEX_7BIT
                manager.authenticated2 = false
                manager.deviceState2.value = WchConnectionState.CLOSED
                manager.deviceInfoFlow.value = USBConnectionState.DISCONNECTED

                // The detach steps run only while the main state is CONNECTED. This block sets
                // that state to DISCONNECTED, so a repeated disconnect call skips it and does not
                // clear the cache or emit Detached and DeviceDetached a second time.
                if (manager.connectionState.value == USBConnectionState.CONNECTED) {
                    manager.connectionState.value = USBConnectionState.DISCONNECTED
                    manager.clearDeviceInfoCache()
                    manager.connectionStep = 0
                    manager.activeDevice = null
                    (manager.discoveryJob as JobSupport?)?.a(null)
                    manager.discoveryJob = null
                    manager.connecting.set(false)
                    manager.activeChannelFlow.a(USBDeviceEvent.Detached(null))
                    manager.commandFlow.a(USBDeviceDiscoveryEvent.DeviceDetached)
                }
                Unit
            }
            26 -> {
                val flowFactory = captured as PowerBankBleManager
                PowerBankBleManager.createAllSessionDataBaseFlow(flowFactory)
            }
            27 -> {
                // The captured function is called with 4 and its result is discarded.
                val cb = captured as (Int) -> Any?
                cb(4)
                Unit
            }
            28 -> {
                val frag = captured as Fragment
                // Case 28 returns a new FragmentReference whose fragment is the captured one.
                FragmentReference().apply {
                    fragment = frag
                }
            }
            else -> {
                // Every caseIndex not matched above, including negative values, lands here and
                // must carry an ImagePickerUiCapability.
                val m = captured as ImagePickerUiCapability
                ImagePickerUiCapability.onCameraSourceChosen(m)
            }
        }
    }
}
