package com.jmesh.blebase.exception

/** Any BLE failure that is neither a GATT connection error nor a timeout. */
class OtherException(description: String) : BleException(102, description)
