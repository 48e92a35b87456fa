package contract

/** A screen or model that runs its coroutines in the scope it provides. */
interface CoroutineHost : ScopeProvider
