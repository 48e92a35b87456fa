package app.device.product

import com.dratanex.care.domain.constant.PowerBankDeviceAccessChannel

/**
 * Single row in [PowerBankChannelRegistry]: a model, the access channel it is
 * reached over, and the channel profile used on that channel.
 */
data class PowerBankDeviceChannelProfile(
    val deviceModel: PowerBankModel,
    val accessChannel: PowerBankDeviceAccessChannel,
    val profile: ChannelProfile,
)
