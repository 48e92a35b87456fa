/*
 * Pairs a back callback with its optional lifecycle owner as navigation event info; two instances
 * are equal when both their callbacks and their owners are equal.
 */
package androidx.activity

import androidx.lifecycle.LifecycleOwner
import navigationevent.NavigationEventInfo

class OnBackPressedCallbackInfo(

	val callback: OnBackPressedCallback,

	val owner: LifecycleOwner?

) : NavigationEventInfo() {

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is OnBackPressedCallbackInfo) return false
		if (callback != other.callback) return false
		if (owner != other.owner) return false
		return true
	}

	override fun hashCode(): Int {
		var result = callback.hashCode()
		// A null owner contributes 0, which keeps the hash consistent with equals.
		result = 31 * result + (owner?.hashCode() ?: 0)
		return result
	}

	override fun toString() = "OnBackPressedCallbackInfo(callback=$callback, owner=$owner)"

}
