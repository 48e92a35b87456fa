package com.dratanex.device.ble

import com.dratanex.care.domain.channel.ble.AbstractBleCmdServer

/**
 * 空服务
 */
class NullBleCmdServer protected constructor() : AbstractBleCmdServer(null, null)
