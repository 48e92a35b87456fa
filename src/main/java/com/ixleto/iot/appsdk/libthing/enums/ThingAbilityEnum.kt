package com.ixleto.iot.appsdk.libthing.enums

import com.ixleto.iot.appsdk.libuserdevicemgr.enums.ThingPropertyEnum

/**
 * Abilities a device announces as codes in a thing property (a JSON array such as "[1,3]"): the
 * property that holds the list, and the ability's code in it.
 */
enum class ThingAbilityEnum(val propertyEnum: ThingPropertyEnum, val ability: Ability) {
    PTZ(ThingPropertyEnum.CapsList, Ability.PTZ),
    TALK(ThingPropertyEnum.CapsList, Ability.TALK),
    SD_CARD(ThingPropertyEnum.CapsList, Ability.SD_CARD),
    CLOUD_STORAGE(ThingPropertyEnum.CapsList, Ability.CLOUD_STORAGE);

    enum class Ability(val code: Int) {
        PTZ(1),
        TALK(2),
        SD_CARD(3),
        CLOUD_STORAGE(4)
    }
}
