package com.dratanex.device.ble

import com.dratanex.care.domain.channel.ble.AbstractBleCmdServer

class SyncReponseBleCmdServer: AbstractBleCmdServer() {
    suspend fun send(bytes: ByteArray, timeout: Long): Result<ByteArray> = TODO()
}
