// Stand-in for the host SDK's HTTP call (not served by any registry): a GET that sends the params'
// first object as the query string.
package com.pritanor.android.network

import com.pritanor.android.network.models.SMTRequest
import com.pritanor.android.network.models.SMTResponse
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class SMTApiService(private val request: SMTRequest) {

    fun makeApiCall(): SMTResponse {
        var connection: HttpURLConnection? = null
        return try {
            var url = request.baseUrl + request.endPoint
            val params = request.params
            if (request.httpMethod == SMTEnumHttpMethodType.GET && params != null && params.length() > 0) {
                val first = params.getJSONObject(0)
                url += "?" + first.keys().asSequence().joinToString("&") { key ->
                    key + "=" + URLEncoder.encode(first.get(key).toString(), "UTF-8")
                }
            }
            connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = request.httpMethod.name
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            val code = connection.responseCode
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            val body = stream?.bufferedReader()?.use { it.readText() }
            SMTResponse(
                body, request.apiId, request.identity, code,
                if (code in 200..299) null else "HTTP $code from $url"
            )
        } catch (t: Throwable) {
            SMTResponse(null, request.apiId, request.identity, 0, t.toString())
        } finally {
            connection?.disconnect()
        }
    }
}
