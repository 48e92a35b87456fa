package com.dratanex.iot.connect.viewModel

import androidx.lifecycle.ViewModel
import app.ui.theme.ToastTheme
import kotlinx.coroutines.flow.Flow

/** Base of the PB610 screens' view models: the toast look of the device's product line. */
abstract class PB610BaseViewModel : ViewModel() {
    abstract val toastThemeFlow: Flow<ToastTheme>
}
