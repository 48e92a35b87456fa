package com.ixleto.iot.appsdk.libplayback.enums

/** Kinds of recorded events, by the code the cloud reports in eventType. */
enum class EventType(val type: Int) {
    UNKNOWN(-1),
    MOTION(1),
    HUMAN(2),
    SOUND(3),
    DOORBELL(4)
}
