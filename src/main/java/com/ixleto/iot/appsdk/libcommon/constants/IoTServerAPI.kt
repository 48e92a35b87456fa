/*
 * Collects the relative endpoint paths the client requests, with no host or scheme. They are
 * grouped into nested objects by feature: region and data-center lookup at top level, then network
 * configuration, device binding and sharing, upload and download URLs, scenes, account, thing
 * model, cloud storage, video records, push, OTA and device groups. Most entries are const vals
 * inlined at call sites. ThingModel and VideoRecord expose some paths as interface properties
 * backed by private fields. Callers typed to IDeviceEntityAPI, IUserEntityAPI or IVideoRecordAPI
 * can therefore receive either these objects or the SpecialServerAPI ones.
 */
package com.ixleto.iot.appsdk.libcommon.constants

object IoTServerAPI {

    const val GET_COUNTRY_LIST = ""
    /**
     * This REGION_ALL is a URL path, unlike IoTConstants.REGION_ALL, which is a plain tag with the
     * same name, so the import decides which one a caller gets.
     */
    const val REGION_ALL = "/client/region/all"
    /**
     * The user and thing signaling assignment paths differ only by the /thing segment after
     * /client.
     */
    const val USER_SIGNALING_SERVICE_ASSIGN = "/client/signaling/services/assign"
    const val THING_SIGNALING_SERVICE_ASSIGN = "/client/thing/signaling/services/assign"
    /**
     * SpecialServerAPI repeats REGION_ALL, REGION_HISTORY, THING_SIGNALING_SERVICE_ASSIGN and this
     * path with identical strings, so editing one object leaves the other unchanged.
     */
    const val SERVICE_GET_BY_REGION_ID = "/client/datacenter/getByRegionId"
    const val DATA_CENTER_GET = "/client/datacenter/get"

    const val CURRENT_REGION = "/client/thing/region/current"
    const val REGION_HISTORY = "/client/thing/region/history"


    /**
     * 设备配网
     */
    object DeviceConfigNetwork {

        const val NET_BOOTABLE_PRODUCTS: String = "/client/net-bootable/products"
        const val NET_BOOTABLE_PRODUCT: String = "/client/net-bootable/product"
        /**
         * QRCODE_QUICK_BIND and TEST_DEVICE_QUICK_BIND are separate quick-bind paths, and the test
         * one sits under /client/test/.
         */
        const val QRCODE_QUICK_BIND: String = "/client/qrcode/quick/bind"
        const val DEVICE_BIND_CHECK: String = "/client/bind/device/check"
        const val AWSS_TOKEN_USER_BIND: String = "/client/awss/token/user/bind"

        const val NET_BOOTABLE_PRODUCT_THUMBS: String = "/client/net-bootable/product/thumbs"

        const val THING_GET_BY_PRODUCT_KEY: String = "/client/thing/allProductInfo/getByProductKey"

        const val TEST_DEVICE_QUICK_BIND: String= "/client/test/device/quick/bind"

        /**
         * 创建配网 token
         */
        const val LIVING_AWSS_TOKEN_CREATE = "/client/living/awss/token/create"
    }

    /**
     * Binding, unbinding, nickname and sharing paths are spread across /client/uc/,
     * /client/share/, /client/user/share/, /client/subdevices/, /client/device/ and
     * /client/living/user/device/, so no single base prefix can build them.
     */
    object UserDeviceMgr {

        /**
         * 用户列绑定设备列表
         */
        const val LIST_BINDING_BY_ACCOUNT: String = "/client/uc/listBindingByAccount"

        /**
         * 子设备列表
         */
        const val SUB_DEVICE_LIST: String = "/client/subdevices/list"

        /**
         * 获取设备信息
         */
        const val DEVICE_INFO_GET: String = "/client/device/info"

        /**
         * 设备唤醒
         */
        const val DEVICE_WAKE_UP: String = "/client/device/wakeup"

        /**
         * 解绑账号和设备
         */
        const val UNBIND_ACCOUNT_AND_DEV: String = "/client/uc/unbindAccountAndDev"


        /**
         * 设置分享权限列表
         */
        const val SHARE_PERMISSION_SET: String = "/client/user/share/setPermissionList"


        /**
         * 获取设备分享的人列表
         */
        const val GET_SHARED_USERS: String = "/client/living/user/device/shared/list"

        /**
         * 获取设备拥有者信息
         */
        const val SHARED_DEVICE_OWNER: String = "/client/share/owner/info"

        /**
         * 获取已分享的设备个数（记录）
         */
        const val GET_SHARED_COUNT: String = "/client/living/user/device/share/count"

        /**
         * 批量获取分享记录
         */
        const val QUERY_SHARE_RECORD_BY_BATCH: String = "/client/living/user/device/shared/record/query"

        /**
         * 接收者未确认的设备分享信息
         */
        const val GET_SHARED_RECEIVE_UNCONFIRM: String = "/client/share/receiver/unconfirmed"

        /**
         * 分享设备给用户
         */
        const val SHARE_DEVICE_TO_USER: String = "/client/uc/shareDevices"

        /**
         * 所有者取消分享
         */
        const val OWNER_CANCEL_SHARE: String = "/client/uc/cancelShare"


        /**
         * 确认分享
         */
        const val CONFIRM_SHARE: String = "/client/uc/confirmShare"


        /**
         * 生成分享二维码
         */
        const val GENERATE_SHARE_QRCODE: String = "/client/uc/generateShareQrCode"

        /**
         * 扫描分享二维码绑定
         */
        const val SCAN_BIND_BY_SHARE_QRCODE: String = "/client/uc/scanBindByShareQrCode"

        /**
         * 设置设备昵称
         */
        const val SET_DEVICE_NICK_NAME: String = "/client/uc/setDeviceNickName"


        /**
         * 获取分享通知列表
         */
        const val GET_SHARE_NOTICE_LIST: String = "/client/uc/getShareNoticeList"

    }


    /**
     * Upload and download paths sit under different roots, /client/upload and /client/download,
     * rather than one shared prefix.
     */
    object OssService {
        const val GET_UPLOAD_URL: String = "/client/upload/url/get"
        const val GET_DOWNLOAD_URL: String = "/client/download/url/get"
    }

    /**
     * Scene list, detail, create, update, delete and execute paths. SCENE_UPDATE_BASIC maps to the
     * rename path, so its name and path wording differ.
     */
    object SceneService {
        const val SCENE_LIST = "/client/scene/list"
        const val SCENE_DETAIL = "/client/scene/detail"
        const val SCENE_CREATE = "/client/scene/create"
        const val SCENE_UPDATE = "/client/scene/update"
        const val SCENE_DELETE = "/client/scene/delete"
        const val SCENE_EXECUTE = "/client/scene/execute"
        const val SCENE_UPDATE_BASIC="/client/scene/rename"
    }


    /**
     * Every account path here sits under /client/account/. ACCOUNT_PWD_MODIFY maps to pwd/change
     * and ACCOUNT_PWD_RESET to pwd/reset.
     */
    object Account {

        const val ACCOUNT_USER_PROFILE = "/client/account/user/profile"
        const val ACCOUNT_USER_UPDATE = "/client/account/user/update"

        /**
         * 注册帐号
         */
        const val ACCOUNT_REGISTER = "/client/account/register"

        /**
         * 重置密码
         */
        const val ACCOUNT_PWD_RESET = "/client/account/pwd/reset"

        /**
         * 注销帐号
         */
        const val ACCOUNT_DELETE = "/client/account/delete"

        /**
         * 登录IoT平台
         */
        const val ACCOUNT_LOGIN = "/client/account/login"

        /**
         * 退出登录
         */
        const val ACCOUNT_LOGOUT = "/client/account/logout"

        /**
         * 修改帐号密码
         */
        const val ACCOUNT_PWD_MODIFY = "/client/account/pwd/change"

        /**
         * 发送验证码
         */
        const val ACCOUNT_CODE_SEND = "/client/account/code/send"

        /**
         * 刷新 Token
         */
        const val ACCOUNT_TOKEN_REFRESH = "/client/account/token/refresh"

        /**
         * 用户三方登录
         */
        const val ACCOUNT_THIRD_LOGIN = "/client/account/third/login"

    }


    /**
     * Implements both entity interfaces, so this one object can be passed wherever an
     * IDeviceEntityAPI or IUserEntityAPI is expected. The interface members are overriding vals
     * with getters because const cannot override an interface property, while the other paths stay
     * const.
     */
    object ThingModel : IDeviceEntityAPI, IUserEntityAPI {

        /**
         * Private backing string that the overriding getter returns on each access.
         */
        private val deviceEntityGet = "/client/device/entity/get"

        /**
         * 获取设备实体
         */
        override val DEVICE_ENTITY_GET: String
            get() = deviceEntityGet

        /**
         * DEVICE_ENTITY_SET resolves to the save path, so the member name and the path wording
         * differ.
         */
        private val deviceEntitySave = "/client/device/entity/save"
        override val DEVICE_ENTITY_SET: String
            get() = deviceEntitySave

        /**
         * Backing string for USER_ENTITY_GET, identical to SpecialServerAPI.UserEntity's path.
         */
        private val userEntityGet = "/client/user/entity/get"
        override val USER_ENTITY_GET: String
            get() = userEntityGet

        /**
         * 获取设备状态
         */
        const val THING_STATUS_GET = "/client/thing/status/get"

        /**
         * 获取多语言实体
         */
        const val I18N_ENTITY_GET: String = "/client/i18n/entity/get"

        /**
         * 获取设备信息
         */
        const val THING_INFO_GET: String = "/client/thing/info/get"

        /**
         * 获取Thing产品模型
         */
        const val THING_GET_PRODUCT_TSL: String = "/client/thing/tsl/getByProductKey"

        /**
         * 查询云端物模型属性上报数据
         */
        @Deprecated("")
        const val THING_PROPERTIES_GET: String = "/client/thing/properties/get"

        /**
         * 查询云端物模型属性最新一条上报数据
         */
        const val THING_PROPERTIES_GET_ALL: String = "/client/thing/properties/get/all"

        /**
         * 设置设备属性
         */
        const val THING_PROPERTIES_SET: String = "/client/thing/properties/set"


        /**
         * 云端调用物模型设备服务
         */
        const val THING_SERVICE_INVOKE:
                String = "/client/thing/service/invoke"

        /**
         * 查询电量记录
         */
        const val ELECTRIC_QUANTITY_TIMELINE:
                String = "/client/electric/quantity/timeline/get"

        /**
         * 查询历史上报数据
         */
        const val THING_EVENTS_GET: String = "/client/thing/events/get"
    }

    /**
     * Cloud storage paths for a device's current billed service and its service history, both
     * under /client/device/cloudstorage/.
     */
    object CloudService {
        /**
         * 获取当前计费云服务
         */
        const val DEVICE_CURRENT_SERVICE: String = "/client/device/cloudstorage/current/get"

        /**
         * 获取云服务历史记录
         */
        const val DEVICE_SERVICE_HISTORY:
                String = "/client/device/cloudstorage/history"
    }

    /**
     * Implements IVideoRecordAPI with the same four paths as SpecialServerAPI.VideoRecord. The
     * event, message-center and picture paths below are const, so they are reachable only through
     * this object and not through the interface.
     */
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

        /**
         * The message-center paths share /client/vision/customer/message/center, except the month
         * query, which inserts month/ before message.
         */
        const val MSG_CENTER_MONTH_EVENT_QUERY = "/client/vision/customer/month/message/center/query"
        const val DEVICE_MSG_DESC: String = "/client/vision/customer/message/center/desc"
        const val DEVICE_MSG_BATCH_DELETE: String = "/client/vision/customer/message/center/batchdelete"
        const val MSG_CENTER_EVENT_QUERY = "/client/vision/customer/message/center/event/query"

        /**
         * MONTH_EVENT_QUERY and EVENT_QUERY follow the same monthly-then-detailed pattern as
         * MONTH_RECORD_QUERY and RECORD_QUERY, but for events.
         */
        const val MONTH_EVENT_QUERY = "/client/vision/customer/monthevent/query"

        const val EVENT_QUERY = "/client/vision/customer/event/query"

        /**
         * 设备事件相关接口
         */
        const val DEVICE_EVENT_DESC = "/client/vision/customer/event/desc"
        const val EVENT_BATCH_DELETE = "/client/vision/customer/event/batchdelete"
        /**
         * Event playback uses the vod/event path, which is distinct from the record
         * GET_VOD_PLAY_URL path.
         */
        const val GET_EVENT_PLAY_URL = "/client/vision/customer/vod/event/geturl"

        const val GET_PICTURE_BY_ID = "/client/vision/customer/picture/querybyids"

    }

    /**
     * Push client register and unregister paths plus schedule get and set, all under /client/pns/.
     */
    object ThirdPush {

        const val PNS_REGISTER: String = "/client/pns/registerClient"
        const val PNS_UNREGISTER: String = "/client/pns/unregisterClient"
        const val PNS_SCHEDULE_SET: String = "/client/pns/schedule/set"
        const val PNS_SCHEDULE_GET: String = "/client/pns/schedule/get"
    }


    /**
     * Firmware OTA paths live under /client/living/ota/, while APP_OTA_CHECK uses
     * /client/app/ota/.
     */
    object DeviceOTA {
        /**
         * 查询升级文件版本信息
         */
        const val OTA_FIRMWARE_FILE_GET:
                String = "/client/living/ota/firmware/file/get"

        /**
         * 查询升级进度
         */
        const val OTA_PROGRESS_GET:
                String = "/client/living/ota/progress/get"

        /**
         * 检查 App 升级
         */
        const val APP_OTA_CHECK:
                String = "/client/app/ota/check"

        /**
         * OTA_CONFIRM and OTA_CONFIRM_SINGLE differ only by the trailing /single segment.
         */
        const val OTA_CONFIRM:
                String = "/client/living/ota/confirm"

        const val OTA_CONFIRM_SINGLE:
                String = "/client/living/ota/confirm/single"
    }

    /**
     * Group create, update, list and delete are under /client/device/group/, and membership add
     * and delete are under its device/ sub-path.
     */
    object DeviceGroup {

        /**
         * 创建分组
         */
        const val GROUP_CREATE: String = "/client/device/group/create"


        /**
         * 修改分组
         */
        const val GROUP_UPDATE: String = "/client/device/group/update"


        /**
         * 查询分组列表
         */
        const val GROUP_LIST: String = "/client/device/group/list"


        /**
         * 删除设备组
         */
        const val GROUP_DELETE: String = "/client/device/group/delete"


        /**
         * 添加设备到分组
         */
        const val GROUP_ADD_DEVICE: String = "/client/device/group/device/add"


        /***
         * 删除组成员
         */
        const val GROUP_DELETE_DEVICE: String = "/client/device/group/device/delete"

    }
}
