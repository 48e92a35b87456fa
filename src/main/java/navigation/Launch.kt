package navigation

import android.content.Intent
import app.ui.base.Typed

/**
 * `route.launch { putExtra(...) }`: opens this route's activity with the extras and flags [block]
 * sets on the intent. [enterAnim]/[exitAnim] -1 ask for no transition.
 */
fun Typed.launch(enterAnim: Int = 0, exitAnim: Int = 0, block: Intent.() -> Unit = {}) {
    MessageDispatcher.launch(this, if (enterAnim == -1 && exitAnim == -1) Intent.FLAG_ACTIVITY_NO_ANIMATION else 0, block)
}
