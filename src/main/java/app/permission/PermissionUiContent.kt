/*
 * Carries the title, description and button texts for permission rationale and denial prompts.
 */
package app.permission

data class PermissionUiContent(
    val rationaleTitle: String,
    val rationaleDescription: String,
    val deniedTitle: String,
    val deniedDescription: String,
    val positiveButton: String,
    val negativeButton: String,
)
