/*
 * Completion callback for panel operations, with a success flag and an untyped result.
 */
package com.ixleto.iot.appsdk.libthing.callback

interface IPanelCallback {
    /**
     * 回调函数
     */
    fun onComplete(bSuc: Boolean, any: Any?)
}
