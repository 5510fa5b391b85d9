/*
 * Supplies the app inbox base URL, endpoint path and request body used to query inbox messages.
 * The base URL is read from app preferences. The body combines the inbox settings from
 * SMTInboxUtility with the user identity from Smartech and the paging arguments.
 */
package com.pritanor.android.smartechappinbox.utility

import android.content.Context
import com.pritanor.android.Smartech
import com.pritanor.android.logger.SMTLogger
import com.pritanor.android.preference.SMTPreferenceHelper
import org.json.JSONArray
import org.json.JSONObject
import java.lang.ref.WeakReference

object SMTURLHandler {

    /**
     * Falls back to an empty string when the "smt_app_inbox_base_url" preference has never been
     * stored.
     */
    fun getAPPInboxBaseURL(context: Context): String {
        return SMTPreferenceHelper.getAppPreferenceInstance(context, null)
            .getString("smt_app_inbox_base_url", "")
    }

    internal fun getAppInboxApiEndPoint(): String = "v1/appinbox"

    /**
     * Returns a one-element array holding a single JSON object with six keys: appid, guid,
     * identity, limit, timestamp and direction.
     */
    internal fun getAppInboxApiParam(weakContext: WeakReference<Context>, limit: Int = 10, timestamp: Long, direction:String): JSONArray {
        val appInboxData = SMTInboxUtility.INSTANCE.getInboxSettings()

        val payloadMap = HashMap<String, Any>()
        val payloadJsonArray = JSONArray()
        try {
            payloadMap["appid"] = appInboxData.getAppId()
            payloadMap["guid"] = appInboxData.getGuid()
            payloadMap["identity"] = Smartech.getInstance(weakContext).getUserIdentity()
            payloadMap["limit"] = limit
            payloadMap["timestamp"] = timestamp
            payloadMap["direction"] = direction
        } catch (t: Throwable) {
            SMTLogger.printStackTrace(t)
        }

        return payloadJsonArray.put(JSONObject(payloadMap))
    }
}
