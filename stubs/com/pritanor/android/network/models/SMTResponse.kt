// Stand-in for the host SDK's response model (not served by any registry): the body, the request's
// API id and identity, the HTTP status (0 when no answer came) and an error message on failure.
package com.pritanor.android.network.models

class SMTResponse(
    val response: String?,
    val smtApiTypeID: SMTRequest.SMTApiTypeID,
    val identity: String,
    val statusCode: Int,
    val errorMessage: String?
) {
    val isSuccess: Boolean get() = statusCode in 200..299
}
