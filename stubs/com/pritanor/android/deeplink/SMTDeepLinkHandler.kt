// Stand-in for the host SDK's deeplink delivery (not served by any registry): it builds the
// broadcast that tells the host app a deeplink was opened, and sends it to the app's own package.
package com.pritanor.android.deeplink

import android.content.Context
import android.content.Intent

object SMTDeepLinkHandler {
    const val ACTION_DEEPLINK = "com.smartech.EVENT_DEEPLINK"

    fun getSmtDeeplinkBroadcastIntent(
        context: Context, deeplink: String?, customPayload: String?, payload: String?, source: String
    ): Intent = Intent(ACTION_DEEPLINK).setPackage(context.packageName)
        .putExtra("smtDeeplink", deeplink)
        .putExtra("smtCustomPayload", customPayload)
        .putExtra("smtPayload", payload)
        .putExtra("smtDeeplinkSource", source)

    fun smtSendBroadcast(context: Context, intent: Intent, source: String) {
        context.sendBroadcast(intent.putExtra("smtDeeplinkSource", source))
    }
}
