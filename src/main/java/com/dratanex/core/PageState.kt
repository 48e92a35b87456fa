package com.dratanex.core

/** Actions a loading or error view of an RN page can ask of the page: close it, or load it again. */
interface PageState {
    fun onClose()

    fun onReload()
}
