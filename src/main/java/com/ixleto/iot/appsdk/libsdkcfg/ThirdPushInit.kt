/*
 * Forwards push setup and registration refresh to an optional push class through reflection. The
 * first init call sets a volatile flag, and later init calls return without doing anything.
 * registerRefresh does nothing until init has run. Missing classes or methods are logged with
 * their message only and otherwise ignored.
 */
package com.ixleto.iot.appsdk.libsdkcfg

import android.app.Application

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger

object ThirdPushInit {

    private val TAG = "ThirdPushInit"
    @Volatile
    private var initialized = false


    fun init(context: Application) {
        if (!initialized) {
            // The flag is set before the reflective call, so registerRefresh is enabled even if
            // the push class was missing.
            initialized = true
        } else {
            return
        }
        try {
            val clazz = Class.forName("com.ixleto.iot.appsdk.libpush.ThirdPushRegister")
            clazz.getDeclaredMethod("init", Application::class.java).invoke(clazz, context)
        } catch (e: Exception) {
            IoTLogger.w(TAG, "Exception:not found libpush.ThirdPushRegister init " + e.message + ", ignore")
        } catch (e: Error) {
            IoTLogger.w(TAG, "Error:not found libpush.ThirdPushRegister init " + e.message + ", ignore")
        }
    }

    fun registerRefresh(context: Application) {
        if (!initialized) {
            // Before init, a refresh request is dropped silently rather than queued.
            return
        }
        try {
            val clazz = Class.forName("com.ixleto.iot.appsdk.libpush.ThirdPushRegister")
            clazz.getDeclaredMethod("registerRefresh", Application::class.java).invoke(clazz, context)
        } catch (e: Exception) {
            IoTLogger.w(TAG, "Exception:not found libpush.ThirdPushRegister register " + e.message + ", ignore")
        } catch (e: Error) {
            IoTLogger.w(TAG, "Error:not found libpush.ThirdPushRegister register " + e.message + ", ignore")
        }
    }


}
