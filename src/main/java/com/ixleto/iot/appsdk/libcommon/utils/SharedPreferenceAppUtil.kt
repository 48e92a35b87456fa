/*
 * App-wide SharedPreferenceImpl singleton bound to one fixed name.
 */
package com.ixleto.iot.appsdk.libcommon.utils

object SharedPreferenceAppUtil : SharedPreferenceImpl("RTCX_app_sp_setting")
