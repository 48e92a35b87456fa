package app.device.product

/** The protocol profile a model speaks on one access channel (see PowerBankChannelRegistry). */
interface ChannelProfile
