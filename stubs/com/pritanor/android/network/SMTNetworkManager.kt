// Stand-in for the host SDK's network manager (not served by any registry): runs each request off
// the main thread, retrying a call that got no answer, and hands the response to the request's
// listener on the main thread.
package com.pritanor.android.network

import android.os.Handler
import android.os.Looper
import com.pritanor.android.network.models.SMTRequest

class SMTNetworkManager private constructor(private val queue: SMTRequestQueue) {

    fun processRequest(request: SMTRequest) {
        queue.pending.add(request)
        SMTThreadPoolManager.getInstance().execute {
            var response = SMTApiService(request).makeApiCall()
            var tries = 1
            while (response.statusCode == 0 && tries < MAX_RETRY_COUNT) {
                response = SMTApiService(request).makeApiCall()
                tries++
            }
            queue.pending.remove(request)
            Handler(Looper.getMainLooper()).post {
                if (response.isSuccess) request.responseListener?.onResponseSuccess(response)
                else request.responseListener?.onResponseFailure(response)
            }
        }
    }

    companion object {
        val MAX_RETRY_COUNT = 3

        @Volatile
        private var instance: SMTNetworkManager? = null

        fun getInstance(queue: SMTRequestQueue): SMTNetworkManager =
            instance ?: synchronized(this) { instance ?: SMTNetworkManager(queue).also { instance = it } }
    }
}
