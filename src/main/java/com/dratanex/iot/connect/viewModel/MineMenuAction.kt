/*
 * Identifies which entry of the Mine menu an item triggers.
 */
package com.dratanex.iot.connect.viewModel

enum class MineMenuAction {
    Language,
    Permission,
    InfoProtection,
    Feedback,
    About,
    MqttTest
}
