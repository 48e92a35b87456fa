/*
 * Keeps a shared list of weak references to live BaseActivity instances through the application's
 * activity lifecycle callbacks: creation appends and destruction removes. Weak references let the
 * list hold activities without keeping them alive, and cleared entries are pruned lazily during
 * removal.
 */
package com.dratanex.iot.connect.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

class ActivityTracker(val activityStack: SharedItemHolder<Activity>) : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if(activity is BaseActivity){
            activityStack.items += WeakReference(activity)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        // the size is read again on each pass, and the index only advances past kept entries
        var index = 0
        while (index < activityStack.items.size) {
            // Destroying B with [cleared, A, B] drops the cleared entry, keeps A and removes B,
            // leaving [A]; entries after the match stay unchecked.
            when(activityStack.items[index].get()){
                null -> activityStack.items.removeAt(index)
                activity -> {
                    activityStack.items.removeAt(index)
                    return
                }
                else -> { index++ }
            }
        }
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }
}
