/*
 * Holds the indicators shown for success and failure; each can be any LoadingIndicator kind.
 */
package app.ui.theme

data class ToastTheme(
    val successAnimation: LoadingIndicator,
    val failedAnimation: LoadingIndicator
)
