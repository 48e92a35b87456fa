package dialog

/**
 * A dialog's callbacks as `text.TextAppender` (a state listener) uses them: a state change hands the
 * callbacks to their host. Only the members it calls.
 */
class DialogCallbacks {
    fun interface Host {
        fun handle(callbacks: DialogCallbacks)
    }

    fun interface StateListener {
        fun onStateChanged(host: Host, callbacks: DialogCallbacks, state: Boolean)
    }
}
