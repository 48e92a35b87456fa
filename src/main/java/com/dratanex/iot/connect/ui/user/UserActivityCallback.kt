/*
 * Handles three callbacks, chosen by kind. Kind 0 prepares the user web view after load, kind 1
 * acts on a chosen photo-source item, and any other kind reacts to account text changes on the
 * registration screen. Each branch casts activity to the screen it serves, so a kind paired with
 * the wrong activity throws ClassCastException. Every branch returns Unit.
 */
package com.dratanex.iot.connect.ui.user

import androidx.lifecycle.lifecycleScope
import com.dratanex.common.ext.launchCoroutine
import com.dratanex.iot.connect.base.BaseCommonActivity
import com.dratanex.uikit.dialog.UActionItem
import app.ui.binding.RegisterBinding
import databinding.WebViewBinding
import kotlin.jvm.functions.Function1

class UserActivityCallback(val activity: BaseCommonActivity, val kind: Int) :
    Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return when (kind) {
            0 -> {
                val webActivity = activity as UserWebViewActivity
                val binding = webActivity.subBinding as WebViewBinding
                // The script creates window.plus.webview only where it is missing and keeps any
                // existing object. currentWebview returns fixed ids, and evalJS only logs.
                // postMessageToUniNView serialises the message as indented JSON and forwards it to
                // androidBridge.postMessage, or logs an error when no bridge exists.
                val js = "\n        (function() {\n            window.plus = window.plus || {};\n            window.plus.webview = window.plus.webview || {};\n            \n            window.plus.webview.currentWebview = function() {\n                return {\n                    id: '__FAKE_WEBVIEW_ID__',\n                    parent: function() {\n                        return { id: '__FAKE_PARENT_ID__' };\n                    }\n                };\n            };\n            \n            window.plus.webview.getWebviewById = function(id) {\n                return {\n                    evalJS: function(js) {\n                        console.log('evalJS called with:', js);\n                    }\n                };\n            };\n            \n            window.plus.webview.postMessageToUniNView = function(message,id) {\n                \n                console.log('JS桥接触发:', JSON.stringify(message, null, 2));\n                if (window.androidBridge) {\n                    androidBridge.postMessage(JSON.stringify(message, null, 2));\n                } else {\n                    console.error('未找到androidBridge');\n                }\n            };\n        })();\n    "
                binding.webView.evaluateJavascript(js, null)
                // The coroutine starts after the script is queued, in the activity's lifecycle
                // scope, so it is cancelled with the activity.
                webActivity.lifecycleScope.launchCoroutine(block = `UserWebViewActivity$initWebView$6$1`(webActivity, null))
                Unit
            }
            1 -> {
                val pcan = activity as PersonalCenterActivityNew
                val items = value as List<UActionItem>
                // Only the first item is read, and an empty list throws IndexOutOfBoundsException.
                // Ids other than the two below do nothing.
                when (items[0].itemId) {
                    "take_photo" -> pcan.imagePickerHelper.pickFromCamera()
                    "select_from_album" -> pcan.imagePickerHelper.pickFromGallery()
                }
                Unit
            }
            else -> {
                val rabinding = activity as RegisterActivity
                // While ignoreAccountTextChange is set, text changes are skipped entirely,
                // including the state reset.
                if (!rabinding.ignoreAccountTextChange) {
                    val acct = (value as CharSequence?).toString()
                    // Validation, error and tip state and the input's visual state are cleared
                    // before submitting, so results from the earlier text do not persist.
                    rabinding.accountInputState().setAccountValidationApplied(false)
                    rabinding.accountInputState().setAccountInputError(false)
                    rabinding.accountInputState().setAccountTipResId(0)
                    (rabinding.subBinding as RegisterBinding).accountInput.setInputState(0)
                    // Passes the new account text together with the current password and code. A
                    // null field becomes the text "null".
                    rabinding.submitRegister(
                        acct,
                        java.lang.String.valueOf((rabinding.subBinding as RegisterBinding).passwordInput.getText()),
                        java.lang.String.valueOf((rabinding.subBinding as RegisterBinding).codeInput.getText())
                    )
                }
                Unit
            }
        }
    }
}
