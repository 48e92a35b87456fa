package com.dratanex.iot.connect.startup

import logging.AppLogger

/** Where data.json's adapters send a dropped list or map entry's message: the app's log. */
object JsonErrorReporter {
    @JvmStatic
    fun report(message: String) {
        AppLogger.e("JsonErrorReporter", message)
    }
}
