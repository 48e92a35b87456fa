package com.ixleto.iot.appsdk.libsignaling.enums

/**
 * Signaling commands: the method named in the JSON message and the command id of the frame.
 * A service invoke names its service after the method: "thing.service." + identifier.
 */
enum class SignalingCmdDef(val method: String, val reqCmdId: Int) {
    THING_TOPIC_REGISTER("thing.topic.register", 1001),
    THING_TOPIC_UNREGISTER("thing.topic.unregister", 1002),
    THING_SERVICE_INVOKE("thing.service.", 1003),
    THING_MEDIA_GET("thing.media.get", 1004),
    THING_PROPERTY_CHANGE("thing.property.change", 1005),
    THING_EVENT_BATCH_NOTIFY("thing.event.batch.notify", 1006),
    THING_STATUS_NOTIFY("thing.status.notify", 1007),
    THING_DELETE_NOTIFY("thing.delete.notify", 1008),
    CLIENT_ACCOUNT_LOGOUT("client.account.logout", 2001),
    CLIENT_TRANSFER_NOTIFY("client.transfer.notify", 2002)
}
