// Stand-in for the host SDK's network callback (not served by any registry).
package com.pritanor.android.network

import com.pritanor.android.network.models.SMTResponse

interface SMTResponseListener {
    fun onResponseSuccess(response: SMTResponse)

    fun onResponseFailure(response: SMTResponse)
}
