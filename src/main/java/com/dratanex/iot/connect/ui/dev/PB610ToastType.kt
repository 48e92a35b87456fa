package com.dratanex.iot.connect.ui.dev

/** What a PB610 screen's toast reports. */
enum class PB610ToastType { SUCCESS, FAILED, ALERT }
