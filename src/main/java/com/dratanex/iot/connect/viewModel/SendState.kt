package com.dratanex.iot.connect.viewModel

/** Progress of sending the screen settings and wallpaper to the PB610. */
sealed class SendState {
    object Idle : SendState()
    data class Progress(val percent: Int) : SendState()
    object Success : SendState()
    /** The device refused or a frame failed. */
    object Failure : SendState()
    /** The device is not connected. */
    object Error : SendState()
}
