package com.jmesh.blebase.exception

/** A failed BLE operation: a code for its kind and a readable description. */
abstract class BleException(val code: Int, val description: String) : Exception(description) {
    override fun toString(): String = "BleException { code=$code, description='$description' }"
}
