/*
 * Immutable snapshot of a back gesture's touch position, progress, swipe edge and frame time,
 * built from raw values or copied from a platform BackEvent or a NavigationEvent.
 */
package androidx.activity

import android.os.Build
import android.window.BackEvent
import navigationevent.NavigationEvent

class BackEventCompat(
	touchX: Float,
	touchY: Float,
	progress: Float,
	swipeEdge: Int,
	frameTimeMillis: Long
) {

	/**
	 * The platform frame time is only read on API level 36 and above; on older releases it is
	 * recorded as 0.
	 */
	constructor(backEvent: BackEvent) : this(
		backEvent.touchX, backEvent.touchY, backEvent.progress, backEvent.swipeEdge,
		if (Build.VERSION.SDK_INT >= 36) backEvent.frameTimeMillis else 0L)

	constructor(navigationEvent: NavigationEvent) : this(
		navigationEvent.touchX, navigationEvent.touchY, navigationEvent.progress, navigationEvent.swipeEdge,
		navigationEvent.frameTimeMillis)

	override fun toString(): String = "BackEventCompat(touchX=$touchX, touchY=$touchY" +
			", progress=$progress, swipeEdge=$swipeEdge, frameTimeMillis=$frameTimeMillis)"

	val touchX: Float = touchX

	val touchY: Float = touchY

	val progress: Float = progress

	val swipeEdge: Int = swipeEdge

	val frameTimeMillis: Long = frameTimeMillis

}
