/*
 * Holds a second endpoint set in which every path string equals its counterpart in IoTServerAPI.
 * The set is a few top-level region paths plus objects implementing the entity and video record
 * interfaces. The two sets differ only in which object a caller holds, so changing a path in one
 * does not change the other.
 */
package com.ixleto.iot.appsdk.libcommon.constants

object SpecialServerAPI {
    const val REGION_HISTORY = "/client/thing/region/history"
    const val REGION_ALL = "/client/region/all"
    const val THING_SIGNALING_SERVICE_ASSIGN = "/client/thing/signaling/services/assign"
    const val SERVICE_GET_BY_REGION_ID = "/client/datacenter/getByRegionId"

    /**
     * Splits ThingModel's two interfaces across UserEntity and DeviceEntity, so each interface
     * here has its own implementing object.
     */
    object UserEntity : IUserEntityAPI {
        private val userEntityGet = "/client/user/entity/get"
        override val USER_ENTITY_GET: String
            get() = userEntityGet
    }


    /**
     * Plain object with no interface, so THING_STATUS_GET is a const like its
     * IoTServerAPI.ThingModel counterpart.
     */
    object ThingModel {
        const val THING_STATUS_GET = "/client/thing/status/get"
     }

    object DeviceEntity : IDeviceEntityAPI {
        private val deviceEntityGet = "/client/device/entity/get"
        override val DEVICE_ENTITY_GET: String
            get() = deviceEntityGet
        private val deviceEntitySave = "/client/device/entity/save"
        override val DEVICE_ENTITY_SET: String
            get() = deviceEntitySave

    }

    object VideoRecord : IVideoRecordAPI {
        private val recordQuery = "/client/vision/customer/record/query"
        override val RECORD_QUERY: String
            get() = recordQuery

        private val vodPlayUrl = "/client/vision/customer/vod/geturl"
        override val GET_VOD_PLAY_URL: String
            get() = vodPlayUrl

        private val monthRecordQuery = "/client/vision/customer/monthrecord/query"
        override val MONTH_RECORD_QUERY: String
            get() = monthRecordQuery

        private val recordDelete = "/client/vision/customer/record/delete"
        override val RECORD_DELETE: String
            get() = recordDelete
    }
}
