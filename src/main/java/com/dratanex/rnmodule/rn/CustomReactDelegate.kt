/*
 * A React Native activity delegate that leaves creation to the superclass unchanged, but overrides
 * loadApp with an empty body, so calling it starts nothing for the given app key.
 */
package com.dratanex.rnmodule.rn

import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate

class CustomReactDelegate(
    reactActivity: ReactActivity,
    mainComponentName: String?
) : ReactActivityDelegate(reactActivity, mainComponentName) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun loadApp(appKey: String?) {
        // disable loadApp
    }
}
