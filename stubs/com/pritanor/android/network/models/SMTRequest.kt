// Stand-in for the host SDK's request model (not served by any registry).
package com.pritanor.android.network.models

import com.pritanor.android.network.SMTEnumHttpMethodType
import com.pritanor.android.network.SMTResponseListener
import org.json.JSONArray

class SMTRequest private constructor(builder: Builder) {
    val httpMethod: SMTEnumHttpMethodType = builder.httpMethod
    val baseUrl: String = builder.baseUrl
    val endPoint: String = builder.endPoint
    val apiId: SMTApiTypeID = builder.apiId
    val responseListener: SMTResponseListener? = builder.responseListener
    val identity: String = builder.identity
    val params: JSONArray? = builder.params

    enum class SMTApiTypeID {
        INBOX_API
    }

    class Builder {
        internal var httpMethod = SMTEnumHttpMethodType.GET
        internal var baseUrl = ""
        internal var endPoint = ""
        internal var apiId = SMTApiTypeID.INBOX_API
        internal var responseListener: SMTResponseListener? = null
        internal var identity = ""
        internal var params: JSONArray? = null

        fun setHttpMethod(httpMethod: SMTEnumHttpMethodType) = apply { this.httpMethod = httpMethod }
        fun setBaseUrl(baseUrl: String) = apply { this.baseUrl = baseUrl }
        fun setEndPoint(endPoint: String) = apply { this.endPoint = endPoint }
        fun setApiId(apiId: SMTApiTypeID) = apply { this.apiId = apiId }
        fun setResponseListener(listener: SMTResponseListener) = apply { this.responseListener = listener }
        fun setIdentity(identity: String) = apply { this.identity = identity }
        fun setParams(params: JSONArray) = apply { this.params = params }
        fun build() = SMTRequest(this)
    }
}
