// Stand-in for the host SDK's request queue (not served by any registry): the requests that
// SMTNetworkManager has taken and not yet answered.
package com.pritanor.android.network

import com.pritanor.android.network.models.SMTRequest
import java.util.concurrent.ConcurrentLinkedQueue

class SMTRequestQueue private constructor() {
    val pending = ConcurrentLinkedQueue<SMTRequest>()

    companion object {
        private val instance = SMTRequestQueue()

        fun getInstance(): SMTRequestQueue = instance
    }
}
