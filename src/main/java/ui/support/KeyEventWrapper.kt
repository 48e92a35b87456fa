/*
 * Wraps an Android KeyEvent so that equality, hashing and text form follow the wrapped event.
 */
package ui.support

import android.view.KeyEvent

class KeyEventWrapper (
    val keyEvent: KeyEvent,
) {
    override fun toString(): String {
        return "KeyEvent(nativeKeyEvent=$keyEvent)"
    }

    override fun equals(other: Any?) = other is KeyEventWrapper && this.keyEvent == other.keyEvent

    override fun hashCode() = keyEvent.hashCode()
}
