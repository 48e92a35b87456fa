package navigation

import app.ui.base.Typed

/** `route.navigate { addFlags(...) }`: opens this route through [MessageDispatcher.navigate]. */
fun Typed.navigate(params: MessageDispatcher.RouteParams.() -> Unit = {}) {
    MessageDispatcher.navigate(this) { it.params() }
}

/** `navigateTo(route)`: opens [route] through [MessageDispatcher.navigate]. */
fun navigateTo(route: Typed, params: MessageDispatcher.RouteParams.() -> Unit = {}) = route.navigate(params)
