/*
 * Describes one permission UI request: a Permission type, a non-empty private copy of the
 * permission strings, a stage, a flag and optional text. Equality and hashing are written by hand
 * over all five properties, so later changes to the caller's own list do not affect a request.
 */
package app.permission

import com.dratanex.commonui.utils.Permission
import com.dratanex.permission.ui.PermissionUiStage
import java.util.ArrayList
import java.util.Collections

class PermissionUiRequest(
    val type: Permission,
    permissions: List<String>,
    val stage: PermissionUiStage,
    val beforeRequest: Boolean = false,
    val text: PermissionUiContent? = null,
) {
    // Defensive, read-only copy of the requested permissions
    val permissions: List<String> = Collections.unmodifiableList(ArrayList(permissions))

    init {
        // An empty list fails here with IllegalArgumentException, so code using a request can
        // count on at least one permission.
        require(this.permissions.isNotEmpty()) { "A UI request must contain at least one permission." }
    }

    override fun equals(other: Any?): Boolean {
        // This compares the copied lists, so order matters: [A, B] and [B, A] are different
        // requests.
        return other is PermissionUiRequest &&
            type == other.type &&
            permissions == other.permissions &&
            stage == other.stage &&
            beforeRequest == other.beforeRequest &&
            text == other.text
    }

    override fun hashCode(): Int {
        // This mixes the same five properties as equals, using the usual factor of 31; a null text
        // adds 0.
        var result = type.hashCode()
        result = 31 * result + permissions.hashCode()
        result = 31 * result + stage.hashCode()
        result = 31 * result + beforeRequest.hashCode()
        result = 31 * result + (text?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PermissionUiRequest(type=" + type + ", permissions=" + permissions + ", stage=" + stage +
            ", beforeRequest=" + beforeRequest + ", text=" + text + ")"
    }
}
