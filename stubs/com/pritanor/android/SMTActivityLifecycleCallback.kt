// Stand-in for the host SDK's activity tracker (not served by any registry): the host registers it
// with Application.registerActivityLifecycleCallbacks, and it tells whether an activity is started.
package com.pritanor.android

import android.app.Activity
import android.app.Application
import android.os.Bundle

class SMTActivityLifecycleCallback private constructor() : Application.ActivityLifecycleCallbacks {

    private var startedActivities = 0

    fun isAppInForeground(): Boolean = startedActivities > 0

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
    }

    override fun onActivityStopped(activity: Activity) {
        if (startedActivities > 0) startedActivities--
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private val instance = SMTActivityLifecycleCallback()

        fun getInstance(): SMTActivityLifecycleCallback = instance
    }
}
