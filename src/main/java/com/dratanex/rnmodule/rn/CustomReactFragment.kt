/*
 * Hosts React Native in a fragment that logs its lifecycle and tracks whether the React host is
 * about to be destroyed. Two listeners are added to the host when the view is created and removed
 * when the view is destroyed, so each view lifetime pairs one add with one remove. The destroyed
 * flag is set by the host's before-destroy callback. Once it is set, the back key finishes the
 * activity instead of asking the host.
 */
package com.dratanex.rnmodule.rn

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.facebook.react.ReactFragment
import com.facebook.react.ReactInstanceEventListener
import com.facebook.react.bridge.ReactContext
import logging.AppLogger

class CustomReactFragment : ReactFragment() {

    /**
     * This flag is reset to false on every onViewCreated, and only the before-destroy listener
     * sets it to true.
     */
    private var mReactDestroyed: Boolean = false

    /**
     * This lambda is held in a field so that the same instance is passed to both the add and the
     * remove call; a new lambda would not match on removal.
     */
    private val mBeforeReactDestroyedListener: () -> Unit = {
        mReactDestroyed = true
        printLog("before React Host destroy")
    }

    private val mReactInstanceEventListener = object : ReactInstanceEventListener {
        override fun onReactContextInitialized(context: ReactContext) {
            // Each JS exception from this context is written to the log by its message.
            context.setJSExceptionHandler { e ->
                this@CustomReactFragment.printLog("Js Exception: ${e.message}")
            }
            printLog("React Context Initialized")
        }

    }

    override fun onBackPressed(): Boolean = if (mReactDestroyed) {
        requireActivity().finish()
        true
    } else {
        // 各使用前检查，是因为 ReactFragment 父类中为空安全
        val backResult: Boolean? = reactHost?.onBackPressed()
        printLog("back result: ${backResult}")
        backResult ?: false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        printLog("onCreate")
        // The parent always receives null, never the saved bundle passed to this method.
        super.onCreate(null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        printLog("onCreateView")
        return super.onCreateView(inflater, container, savedInstanceState)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        printLog("onViewCreated")
        mReactDestroyed = false
        // The listeners are added before super.onViewCreated, so they are already in place when
        // the parent's view setup runs.
        reactHost?.addReactInstanceEventListener(mReactInstanceEventListener)
        reactHost?.addBeforeDestroyListener(mBeforeReactDestroyedListener)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        reactHost?.removeReactInstanceEventListener(mReactInstanceEventListener)
        reactHost?.removeBeforeDestroyListener(mBeforeReactDestroyedListener)
    }

    fun printLog(message: String) {
        AppLogger.i(TAG, message)
    }

    companion object {
        const val TAG: String = "CustomReactFragment"
        const val ARG_COMPONENT_NAME = "arg_component_name"
        const val ARG_LAUNCH_OPTIONS = "arg_launch_options"
        const val ARG_FABRIC_ENABLED = "arg_fabric_enabled"

        @JvmStatic
        fun newInstance(
            componentName: String?,
            launchOptions: Bundle? = null,
            fabricEnabled: Boolean = false
        ): CustomReactFragment {
            // The arguments are stored under the ARG_ keys. With the defaults, launchOptions is
            // null and fabricEnabled is false.
            return CustomReactFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_COMPONENT_NAME, componentName)
                    putBundle(ARG_LAUNCH_OPTIONS, launchOptions)
                    putBoolean(ARG_FABRIC_ENABLED, fabricEnabled)
                }
            }
        }
    }

}
