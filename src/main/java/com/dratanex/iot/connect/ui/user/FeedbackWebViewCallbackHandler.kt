/*
 * Handles two feedback web-view callbacks by selector. Selector 0 returns a picked file Uri to the
 * page's pending file chooser, and any other selector injects a script that defines
 * window.plus.webview helpers. Both branches return Unit.
 */
package com.dratanex.iot.connect.ui.user

import android.net.Uri

class FeedbackWebViewCallbackHandler(
    @JvmField val activity: FeedbackWebViewActivity,
    @JvmField val selector: Int
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        when (selector) {
            0 -> {
                val uri = p1 as Uri
                // If no chooser callback is pending, nothing is delivered. Otherwise the Uri is
                // sent as a one-element array.
                activity.filePathCallback?.onReceiveValue(arrayOf(uri))
                // Reset the single-use callback.
                activity.filePathCallback = null
                return Unit
            }
            else -> {
                // The argument must be a String or a ClassCastException is thrown, but the script
                // does not use its value. In the script, currentWebview returns fixed placeholder
                // ids, evalJS only logs, and postMessageToUniNView sends the message as
                // two-space-indented JSON. The null second argument discards the script's result.
                p1 as String
                // Installs a stub of window.plus.webview that forwards messages to androidBridge.
                activity.webView.evaluateJavascript(
                    "\n        (function() {\n            window.plus = window.plus || {};\n            window.plus.webview = window.plus.webview || {};\n            \n            window.plus.webview.currentWebview = function() {\n                return {\n                    id: '__FAKE_WEBVIEW_ID__',\n                    parent: function() {\n                        return { id: '__FAKE_PARENT_ID__' };\n                    }\n                };\n            };\n            \n            window.plus.webview.getWebviewById = function(id) {\n                return {\n                    evalJS: function(js) {\n                        console.log('evalJS called with:', js);\n                    }\n                };\n            };\n            \n            window.plus.webview.postMessageToUniNView = function(message,id) {\n                \n                console.log('JS\u6865\u63a5\u89e6\u53d1:', JSON.stringify(message, null, 2));\n                if (window.androidBridge) {\n                    androidBridge.postMessage(JSON.stringify(message, null, 2));\n                } else {\n                    console.error('\u672a\u627e\u5230androidBridge');\n                }\n            };\n        })();\n    ",
                    null
                )
                return Unit
            }
        }
    }
}
