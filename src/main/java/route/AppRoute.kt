package route

import app.route.CommonRoute
import app.route.WebType
import app.ui.base.Typed

/** Routes named by MainActivity (written from its calls). */
object AppRoute {
    /** The screen the app opens into once signed in (MainActivity). */
    val Entry: Typed = CommonRoute.Main

    /** The add-device help page (BindHelpActivity). */
    object Help : Typed {
        override val path: String = "/device/bind/help"
    }

    object Web {
        /** The web page screen (UserWebViewActivity). */
        class WebActivity : Typed {
            override val path: String = PageRoute.UserWebView.path
        }

        /** What the web page screen shows: the page [type] and an optional [title]. */
        data class Params(val type: WebType, val title: String? = null)
    }
}
