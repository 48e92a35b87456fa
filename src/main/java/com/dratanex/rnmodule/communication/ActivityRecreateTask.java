/*
 * Runs one of two actions on an activity, chosen by kind: kind 0 applies the navigation bridge,
 * and any other kind recreates the activity. Recreation calls activity.recreate directly on API 28
 * and up. Below that, it tries a path built on reflected members from ActivityRecreateHelper: it
 * registers lifecycle callbacks, posts a token task and a cleanup task to the main handler, and
 * relaunches. It falls back to a plain recreate when those members are missing, a value is null,
 * or anything throws.
 */
package com.dratanex.rnmodule.communication;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Handler;

import java.lang.reflect.Method;

import recreation.ActivityRecreateHelper;
import recreation.SetRecreatingTokenTask;
import recreation.UnregisterCallbacksTask;

public final class ActivityRecreateTask implements Runnable {
    /**
     * 0 selects the navigation bridge; every other value selects recreation.
     */
    public final int kind;
    public final Activity activity;

    public ActivityRecreateTask(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                UGRNNavigationBridge.applyToActivity(this.activity);
                return;
            default:
                Activity activity = this.activity;
                // A finishing activity is left alone on every recreation path.
                if (activity.isFinishing()) {
                    return;
                }
                Handler handler = ActivityRecreateHelper.mainHandler;
                Method method = ActivityRecreateHelper.requestRelaunchMethod;
                int sdk = Build.VERSION.SDK_INT;
                if (sdk >= 28) {
                    activity.recreate();
                    return;
                }
                // The reflective path needs at least one perform-stop method, and on API 26 and 27
                // also the relaunch method; otherwise control goes straight to the plain recreate.
                if (((sdk != 26 && sdk != 27) || method != null)
                        && (ActivityRecreateHelper.performStopThreeParamsMethod != null || ActivityRecreateHelper.performStopTwoParamsMethod != null)) {
                    try {
                        Object token = ActivityRecreateHelper.tokenField.get(activity);
                        if (token != null) {
                            Object activityThread = ActivityRecreateHelper.mainThreadField.get(activity);
                            if (activityThread != null) {
                                Application application = activity.getApplication();
                                ActivityRecreateHelper.RecreateLifecycleCallbacks callbacks = new ActivityRecreateHelper.RecreateLifecycleCallbacks(activity);
                                application.registerActivityLifecycleCallbacks(callbacks);
                                // The callbacks get the token through a task posted to the main
                                // handler.
                                handler.post(new SetRecreatingTokenTask(callbacks, token));
                                boolean relaunch = sdk == 26 || sdk == 27;
                                try {
                                    if (relaunch) {
                                        // On API 26 and 27 the relaunch goes through the reflected
                                        // method with the token and fixed null, 0 and false
                                        // arguments.
                                        method.invoke(activityThread, token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                    } else {
                                        activity.recreate();
                                    }
                                } finally {
                                    // Posted in finally, so the callbacks are unregistered even
                                    // when the relaunch throws; that exception then reaches the
                                    // catch below, and a plain recreate follows.
                                    handler.post(new UnregisterCallbacksTask(application, callbacks));
                                }
                                return;
                            }
                        }
                    } catch (Throwable ignored) {
                        // fall back to a plain recreate below
                    }
                }
                activity.recreate();
                return;
        }
    }
}
