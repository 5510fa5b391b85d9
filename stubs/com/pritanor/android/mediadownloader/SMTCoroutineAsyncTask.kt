// Stand-in for the host SDK's background task (not served by any registry): doInBackground runs
// on a worker thread, then onPostExecute gets its result on the main thread.
package com.pritanor.android.mediadownloader

import android.os.Handler
import android.os.Looper
import com.pritanor.android.network.SMTThreadPoolManager

abstract class SMTCoroutineAsyncTask<Params, Progress, Result>(val taskName: String) {

    abstract fun doInBackground(vararg params: Params?): Result?

    open fun onPostExecute(result: Result?) {}

    fun execute(vararg params: Params?) {
        SMTThreadPoolManager.getInstance().execute {
            val result = doInBackground(*params)
            Handler(Looper.getMainLooper()).post { onPostExecute(result) }
        }
    }
}
