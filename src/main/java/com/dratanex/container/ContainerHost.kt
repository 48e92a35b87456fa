package com.dratanex.container

/** The activity that holds an [RnContainerFragment]; it hears how the page's load ended. */
interface ContainerHost {
    /** The page has rendered (JS context ready or first frame shown). */
    fun onPageReady()

    /** After a bundle rollback: load the page once more. False when the host will not. */
    fun requestAutoReload(): Boolean

    fun onLoadFailed(reason: String)
}
