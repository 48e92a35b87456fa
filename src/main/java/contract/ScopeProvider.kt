package contract

import kotlinx.coroutines.CoroutineScope

/** Owner of a coroutine scope that work of the owner is launched in (launchInViewModel). */
interface ScopeProvider {
    val scope: CoroutineScope
}
