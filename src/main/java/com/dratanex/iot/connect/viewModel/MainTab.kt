/*
 * Names the main-screen tabs; MainViewModel's visible list holds only Device and Mine.
 */
package com.dratanex.iot.connect.viewModel

enum class MainTab {
    Device, Event, Mine
}
