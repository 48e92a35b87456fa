/*
 * Reaches optional player and RTC classes only through reflection, so this code still loads and
 * runs when those classes are absent. initStunServer passes a STUN string to a static initialize
 * method on the RTC module. init loads the player libraries and writes two static log flags on a
 * constants class, and returns early after its first call. Every reflective step catches both
 * Exception and Error, logs a warning and carries on, so one missing module never stops the others
 * from being set up.
 */
package com.ixleto.iot.appsdk.libsdkcfg

import android.app.Application

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger

import java.lang.reflect.Field
import java.lang.reflect.Method

object MediaPlayerInit {

    private val TAG = "MediaPlayerInit"
    private var initialized = false

    @JvmStatic
    fun initStunServer(stun: String) {
        try {
            val clazz = Class.forName("org.webrtc.rtcx.polarisrtcsdk.POLARISRtStreamChanModule")
            val method = clazz.getMethod("initialize", String::class.java)
            // The Class object is passed as the receiver, which reflection ignores for a static
            // method; an instance method would make invoke throw, and the catch below would log
            // it.
            method.invoke(clazz, stun)
        } catch (e: Exception) {
            IoTLogger.w(TAG, "not found polarisrtcsdk.POLARISRtStreamChanModule Exception", e)
        } catch (e: Error) {
            // Class loading and linking failures arrive as Error subclasses, which the Exception
            // clause above does not catch.
            IoTLogger.w(TAG, "not found polarisrtcsdk.POLARISRtStreamChanModule Error", e)
        }
    }

    fun init(
        context: Application,
        enableMediaPlayerLog: Boolean,
        enableRtcPlayerLog: Boolean
    ) {
        if (initialized) {
            return
        }
        val start = System.currentTimeMillis()
        // The flag is set before any reflective work, so a failed library load is not retried by a
        // later init call.
        initialized = true
        IoTLogger.i(
            TAG,
            "init enableMediaPlayerLog=$enableMediaPlayerLog enableRtcPlayerLog=$enableRtcPlayerLog"
        );

        try {
            val clazz = Class.forName("com.ixleto.iot.appsdk.libplayer.IoTMediaPlayer")
            val method: Method = clazz.getMethod("loadPlayerLibraries")
            method.invoke(clazz)
        } catch (e: Exception) {
            IoTLogger.w(TAG, "not found libplayer.IoTMediaPlayer Exception", e)
        } catch (e: Error) {
            IoTLogger.w(TAG, "not found libplayer.IoTMediaPlayer Error", e)
        }

        try {
            val clazz = Class.forName("com.ixleto.iot.appsdk.libplayer.constants.PlayerConfigConstants")
            val fieldRtcPlayerLog: Field = clazz.getDeclaredField("ENABLE_RTC_PLAYER_LOG")
            // The declared field may be private, and set(null, …) writes it as a static field.
            fieldRtcPlayerLog.isAccessible = true
            // The Boolean is boxed and stored, so the target field must accept a boolean value or
            // set throws and the catch logs it.
            fieldRtcPlayerLog.set(null, enableRtcPlayerLog)

            val fieldMediaPlayerLog: Field = clazz.getDeclaredField("ENABLE_MEDIA_PLAYER_LOG")
            fieldMediaPlayerLog.isAccessible = true
            fieldMediaPlayerLog.set(null, enableMediaPlayerLog)

        } catch (e: Exception) {
            IoTLogger.w(TAG, "not found PlayerConfigConstants Exception", e)
        } catch (e: Error) {
            IoTLogger.w(TAG, "not found PlayerConfigConstants Error", e)
        }

        // This measures wall-clock time across both reflective blocks, including time spent on
        // failures.
        val cost = System.currentTimeMillis() - start
        IoTLogger.i(TAG, "init take ${cost}ms")
    }

    fun uninit() {
    }

}
