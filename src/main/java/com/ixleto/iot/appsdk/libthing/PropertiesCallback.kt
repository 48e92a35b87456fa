package com.ixleto.iot.appsdk.libthing

import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libthing.callback.IPanelCallback

// Wrap customer callback for return convenient data
class PropertiesCallback(private val callback: IPanelCallback?) : IPanelCallback {
    /**
     * On success, any must be an IoTResponse or the cast throws. Failure values pass through
     * unchanged.
     */
    override fun onComplete(bSuc: Boolean, any: Any?) {
        // Return the convenient data
        callback?.onComplete(bSuc, if(bSuc) (any as IoTResponse).rawData else any)
    }
}
