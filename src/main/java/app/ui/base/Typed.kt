package app.ui.base

/** A navigation route: the path its screen is registered under. */
interface Typed {
    val path: String
}
