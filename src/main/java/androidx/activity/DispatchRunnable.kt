/*
 * Runnable that carries one deferred call, picked by kind, and runs it with target and argument
 * cast to the types that branch expects. The three fields are set once in the constructor and only
 * read in run. Kinds 0 to 7 each map to a fixed call, and every other value treats target as an
 * IconView and argument as a Drawable. A target or argument of the wrong type for its kind makes
 * run throw ClassCastException.
 */
package androidx.activity

import android.graphics.drawable.Drawable
import com.facebook.react.runtime.internal.bolts.Task
import com.facebook.react.runtime.internal.bolts.TaskCompletionSource
import com.github.dorribex.reactNativePdfRenderer.modules.PdfRendererView
import com.github.dorribex.reactNativePdfRenderer.modules.PdfRendererViewManager
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libsignaling.SpecialMessageNotificationCallback
import com.reactnativecommunity.webview.ReactWebView
import java.util.concurrent.Callable
import app.caldatro.ReactSurfaceRegistry
import widget.IconView
import worker.BackgroundThreadFactory

class DispatchRunnable : Runnable {

	val kind: Int

	val target: Any?

	val argument: Any?

	constructor(kind: Int, target: Any?, argument: Any?) {
		this.kind = kind
		this.target = target
		this.argument = argument
	}

	override fun run() {
		when (this.kind) {
			0 -> HostActivity.attachBackDispatcher(target as HostActivity, argument as OnBackPressedDispatcher)
			1 -> Task.runCallable(target as Callable<*>, argument as TaskCompletionSource<*>)
			2 -> {
				// Posts argument as a message to the bridge's web view, together with that view's
				// current URL.
				val webView = (target as ReactWebView.MessageBridge).webView
				webView.onMessage(argument as String, webView.url)
			}
			
			3 -> {
				val method = target as BackgroundThreadFactory
				val it = argument as Runnable
				// Any failure while lowering the thread priority is swallowed, so the wrapped
				// Runnable still runs on the calling thread.
				try {
					android.os.Process.setThreadPriority(10) // background priority
				} catch (e: Throwable) {}
				it.run()
			}
			4 -> {
				val key = target as String
				val throwable = argument as Throwable
				// When no callback is registered under the key, nothing happens and the throwable
				// is dropped.
				ReactSurfaceRegistry.callbacks[key]?.invoke(throwable)
			}
			5 -> {
				val emit = target as EventEmitter.EmitLambda
				val args = argument as Array<Any?>
				EventEmitter.invokeListener(emit, args)
			}
			6 -> {
				val target = target as PdfRendererViewManager
				val context = argument as PdfRendererView
				PdfRendererViewManager.applyToView(target, context)
			}
			7 -> SpecialMessageNotificationCallback.dispatchMessage(
				target as SpecialMessageNotificationCallback,
				argument as Array<Any?>
			)
			else -> (target as IconView).setIcon(argument as Drawable)
		}
	}

}
