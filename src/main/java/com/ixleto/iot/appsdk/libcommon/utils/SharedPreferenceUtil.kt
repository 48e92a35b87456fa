/*
 * A process-wide singleton bound to one fixed preferences file; call init once before use.
 */
package com.ixleto.iot.appsdk.libcommon.utils

object SharedPreferenceUtil : SharedPreferenceImpl("RTCX_user_sp_setting")
