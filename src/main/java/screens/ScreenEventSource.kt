/*
 * Base for screen event emitters that ties a React context and view tag to that view's event
 * dispatcher.
 */
package screens

import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.UIManagerHelper
import com.facebook.react.uimanager.events.EventDispatcher

abstract class ScreenEventSource(
    val reactContext: ReactContext,
    val viewTag: Int
) {
    /**
     * The dispatcher is looked up at construction, which throws IllegalStateException if none
     * exists.
     */
    val eventDispatcher: EventDispatcher =
        UIManagerHelper.getEventDispatcherForReactTag(reactContext, viewTag)
            ?: error("[RNScreens] Nullish event dispatcher for view with tag: $viewTag")
}
