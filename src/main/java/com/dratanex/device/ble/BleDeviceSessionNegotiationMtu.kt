package com.dratanex.device.ble

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal fun BleDeviceSession.negotiationMtuFlow(mtu: Int): Flow<Result<Int>> = flow {
    // With no active channel the flow emits one failure and completes instead of throwing.
    val dev = activeChannel ?: run {
        emit(Result.failure(Exception("BleDevice is null")))
        return@flow
    }
    emit(requestMtu(dev, mtu))
}

internal fun notConnectedFlow(): Flow<Result<Int>> = flow {
    emit(Result.failure(Exception("Device not connected")))
}
