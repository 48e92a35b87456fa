package com.dratanex.care.repo

/** Debug switch the personal center turns on (five quick taps on the account row): show the BLE MAC float. */
object BleMacStorage {
    @Volatile
    var showBleMacFloat: Boolean = false
}
