package androidx.activity

import android.window.OnBackInvokedDispatcher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import navigationevent.BackInvokedInput
import navigationevent.NavigationEventDispatcher
import navigationevent.NavigationInput
import navigationevent.OverlayBackInvokedInput

class OnBackPressedDispatcher @JvmOverloads constructor(

	val fallbackRunnable: Runnable? = null

) {

	/**
	 * Wraps [onBackPressedCallback] into a navigation handler and registers it with the
	 * dispatcher. The handler is enabled while [owner] is started and removed once it is
	 * destroyed; nothing is registered for an owner that is already destroyed.
	 *
	 * @param onBackPressedCallback Registered callback.
	 * @param owner Lifecycle that drives the handler.
	 */
	fun addCallback(onBackPressedCallback: OnBackPressedCallback, owner: LifecycleOwner) {
		val lifecycle = owner.lifecycle
		if (lifecycle.currentState === Lifecycle.State.DESTROYED) return

		val navigationHandler = onBackPressedCallback.createNavigationEventHandler(
			OnBackPressedCallbackInfo(onBackPressedCallback, owner)
		)
		// Starts disabled so back events are not routed to it until the lifecycle reaches
		// ON_START. Adding the observer replays events up to the current state, so an owner that
		// is already started enables it at once.
		navigationHandler.setEnabled(false)
		NavigationEventDispatcher.addHandler(info.dispatcher, navigationHandler)

		val observer = OnBackPressedLifecycleObserver(navigationHandler, lifecycle)
		lifecycle.addObserver(observer)
		// The observer is also closeable, so it can be detached from the lifecycle without waiting
		// for ON_DESTROY.
		onBackPressedCallback.addCloseable(observer)
	}

	// Registers back inputs at the platform's default (0) and overlay (1000000) priorities.
	fun registerCallbacks(dispatcher: OnBackInvokedDispatcher) {
		val callbackHandler = info
		callbackHandler.dispatcher.addPrioritizedInput(BackInvokedInput(dispatcher, 0), 1)
		callbackHandler.dispatcher.addPrioritizedInput(OverlayBackInvokedInput(dispatcher, 1000000), 0)
	}

	/**
	 * Lazy, so the navigation dispatcher is only built on the first use of info.
	 */
	val lazyInfo: Lazy<CallbackHandler> = lazy { CallbackHandler() }

	val info get() = lazyInfo.value

	inner class CallbackHandler : NavigationInput() {

		override fun onEnabledChanged(enabled: Boolean) {}

		/**
		 * The handler registers itself as an input of the dispatcher it owns while being
		 * constructed.
		 */
		val dispatcher = NavigationEventDispatcher(CallbackAdapter(this@OnBackPressedDispatcher))
			.also { it.addInput(this) }

	}

	private class OnBackPressedLifecycleObserver(

		private val handler: OnBackPressedCallback.NavigationHandler,

		private val lifecycle: Lifecycle,

	) : LifecycleEventObserver, AutoCloseable {

		override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
			if (event === Lifecycle.Event.ON_START) {
				handler.setEnabled(true)
			} else if (event === Lifecycle.Event.ON_STOP) {
				handler.setEnabled(false)
			}
			// Checked separately from start and stop. On destroy the handler is removed and the
			// observer unregistered, so nothing stays tied to the dead lifecycle.
			if (event === Lifecycle.Event.ON_DESTROY) {
				handler.remove()
				lifecycle.removeObserver(this)
			}
		}

		override fun close()= lifecycle.removeObserver(this)

	}

}
