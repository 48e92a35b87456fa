package com.dratanex.commonui.viewmodel

/** Marker for the state types a BaseStateViewModel holds (written from its callers). */
interface UiState
