package app.route

import app.ui.base.Typed
import navigation.MessageDispatcher
import route.AppRoute

/** One navigation built as `CommonRoute.start(route).setParams(params).compose()`. */
class RouteRequest(private val route: Typed) {
    private var params: AppRoute.Web.Params? = null

    fun setParams(params: AppRoute.Web.Params): RouteRequest = apply { this.params = params }

    /** Opens the route, with the page type and title as the extras UserWebViewActivity reads. */
    fun compose() {
        MessageDispatcher.dispatch<Unit>(route) {
            params?.let { p ->
                putInt("type", p.type.type)
                p.title?.let { putString("title", it) }
            }
        }
    }
}
