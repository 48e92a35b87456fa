/*
 * Forwards only the first action to the delegate; the shared AtomicBoolean turns every later or
 * concurrent call into a no-op.
 */
package app.permission

import java.util.concurrent.atomic.AtomicBoolean

class SingleShotDispatcher(
    val dispatched: AtomicBoolean,
    val delegate: BundleSpec,
) : BundleSpec {
    override fun dispatch(action: Action) {
        if (dispatched.compareAndSet(false, true)) {
            delegate.dispatch(action)
        }
    }
}
