package com.dratanex.care.domain.channel.ble

/** Listener given to BleProtocolConnection.connect for the session token of a connection. */
interface BleTokenListener
