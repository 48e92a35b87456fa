package app.device.product

/** The profile every registered model uses on its channel. */
object DefaultChannelProfile : ChannelProfile
