/*
 * Holds a fixed table of seventeen rows, each tying one power bank type to the access channel it
 * is reached over and the channel profile used there. Every row names DefaultChannelProfile; two
 * types sit on LOCAL_BLE and fifteen on LOCAL_USB. findProfile returns the profile of the first
 * row that matches both model and channel, or null when no row does. getModelsForChannel collects
 * the distinct models of one channel, and bleModels is filled from it once, while the object
 * initializes, so it holds PowerBankType196614 and PowerBankType196623. channelProfileList is the
 * same list object as allChannelProfiles, and PowerBankModel's getModel falls back to bleModels.
 */
package app.device.product

import com.dratanex.care.domain.constant.PowerBankDeviceAccessChannel

/**
 * Static registry binding device models to the access channel they speak and
 * the [ChannelProfile] used on that channel.
 *
 * Each row is a (model, access-channel, protocol-profile) triple.
 */
object PowerBankChannelRegistry {

    /** All known (model, channel, profile) triples. */
    val allChannelProfiles: List<PowerBankDeviceChannelProfile> = listOf(
        PowerBankDeviceChannelProfile(
            deviceModel    = PowerBankModel.PowerBankType.PowerBankType196614,
            accessChannel  = PowerBankDeviceAccessChannel.LOCAL_BLE,
            profile        = DefaultChannelProfile,
        ),
        PowerBankDeviceChannelProfile(
            deviceModel    = PowerBankModel.PowerBankType.PowerBankType196623,
            accessChannel  = PowerBankDeviceAccessChannel.LOCAL_BLE,
            profile        = DefaultChannelProfile,
        ),
        PowerBankDeviceChannelProfile(
            deviceModel    = PowerBankModel.PowerBankType.PowerBankType196616,
            accessChannel  = PowerBankDeviceAccessChannel.LOCAL_USB,
            profile        = DefaultChannelProfile,
        ),
        PowerBankDeviceChannelProfile(
            deviceModel    = PowerBankModel.PowerBankType.PowerBankType196619,
            accessChannel  = PowerBankDeviceAccessChannel.LOCAL_USB,
            profile        = DefaultChannelProfile,
        ),
        PowerBankDeviceChannelProfile(
            deviceModel    = PowerBankModel.PowerBankType.PowerBankType196620,
            accessChannel  = PowerBankDeviceAccessChannel.LOCAL_USB,
            profile        = DefaultChannelProfile,
        ),
        PowerBankDeviceChannelProfile(
            deviceModel    = PowerBankModel.PowerBankType.PowerBankType196621,
            accessChannel  = PowerBankDeviceAccessChannel.LOCAL_USB,
            profile        = DefaultChannelProfile,
        ),
        PowerBankDeviceChannelProfile(
            deviceModel    = PowerBankModel.PowerBankType.PowerBankType196622,
            accessChannel  = PowerBankDeviceAccessChannel.LOCAL_USB,
            profile        = DefaultChannelProfile,
        ),
        PowerBankDeviceChannelProfile(
            deviceModel    = PowerBankModel.PowerBankType.PowerBankType196618,
            accessChannel  = PowerBankDeviceAccessChannel.LOCAL_USB,
            profile        = DefaultChannelProfile,
        ),
        PowerBankDeviceChannelProfile(
            deviceModel    = PowerBankModel.PowerBankType.PowerBankType196624,
            accessChannel  = PowerBankDeviceAccessChannel.LOCAL_USB,
            profile        = DefaultChannelProfile,
        ),
        PowerBankDeviceChannelProfile(
            deviceModel    = PowerBankModel.PowerBankType.PowerBankType196617,
            accessChannel  = PowerBankDeviceAccessChannel.LOCAL_USB,
            profile        = DefaultChannelProfile,
        ),
        PowerBankDeviceChannelProfile(
            deviceModel    = PowerBankModel.PowerBankType.PowerBankType196625,
            accessChannel  = PowerBankDeviceAccessChannel.LOCAL_USB,
            profile        = DefaultChannelProfile,
        ),
        PowerBankDeviceChannelProfile(
            deviceModel    = PowerBankModel.PowerBankType.PowerBankType196626,
            accessChannel  = PowerBankDeviceAccessChannel.LOCAL_USB,
            profile        = DefaultChannelProfile,
        ),
        PowerBankDeviceChannelProfile(
            deviceModel    = PowerBankModel.PowerBankType.PowerBankType196633,
            accessChannel  = PowerBankDeviceAccessChannel.LOCAL_USB,
            profile        = DefaultChannelProfile,
        ),
        PowerBankDeviceChannelProfile(
            deviceModel    = PowerBankModel.PowerBankType.PowerBankType196634,
            accessChannel  = PowerBankDeviceAccessChannel.LOCAL_USB,
            profile        = DefaultChannelProfile,
        ),
        PowerBankDeviceChannelProfile(
            deviceModel    = PowerBankModel.PowerBankType.PowerBankType196635,
            accessChannel  = PowerBankDeviceAccessChannel.LOCAL_USB,
            profile        = DefaultChannelProfile,
        ),
        PowerBankDeviceChannelProfile(
            deviceModel    = PowerBankModel.PowerBankType.PowerBankType196637,
            accessChannel  = PowerBankDeviceAccessChannel.LOCAL_USB,
            profile        = DefaultChannelProfile,
        ),
        PowerBankDeviceChannelProfile(
            deviceModel    = PowerBankModel.PowerBankType.PowerBankType196640,
            accessChannel  = PowerBankDeviceAccessChannel.LOCAL_USB,
            profile        = DefaultChannelProfile,
        ),
    )

    /** Models reachable via BLE — derived. */
    val bleModels: Set<PowerBankModel> =
        getModelsForChannel(PowerBankDeviceAccessChannel.LOCAL_BLE).map { it.getDisplayName() }.toSet().let {
            // The display names are only computed; the models themselves are kept.
            getModelsForChannel(PowerBankDeviceAccessChannel.LOCAL_BLE)
        }

    /** The same list as [allChannelProfiles]. */
    val channelProfileList: List<PowerBankDeviceChannelProfile> =
        allChannelProfiles

    // ------- Lookups --------------------------------------------------------

    fun findProfile(model: PowerBankModel, channel: PowerBankDeviceAccessChannel): ChannelProfile? =
        allChannelProfiles.firstOrNull { it.deviceModel == model && it.accessChannel == channel }
            ?.profile

    /**
     * Besides outside callers, this runs from the initializer of bleModels. Kotlin runs an
     * object's property initializers in declaration order, so allChannelProfiles must stay
     * declared above bleModels; otherwise this scan would read the table before it is assigned,
     * the first time the object loads.
     */
    fun getModelsForChannel(channel: PowerBankDeviceAccessChannel): LinkedHashSet<PowerBankModel> {
        // LinkedHashSet keeps models in the order of their first row and drops repeats, so a model
        // listed twice on one channel appears once. For LOCAL_BLE the result is
        // PowerBankType196614, then PowerBankType196623.
        val out = LinkedHashSet<PowerBankModel>()
        // Rows are matched on the channel alone, so a channel with no rows yields an empty set
        // rather than null.
        allChannelProfiles
            .filter { it.accessChannel == channel }
            .forEach { out.add(it.deviceModel) }
        // Each call builds a new set, so a caller that changes the result does not touch the table
        // or bleModels.
        return out
    }
}
