// Stand-in for the host SDK's interface to the inbox module (not served by any registry).
package com.pritanor.android.smartechbase.communication

import android.content.Context
import com.pritanor.android.inbox.SMTAppInboxData

interface SMTAppInboxInterface {
    fun init(context: Context, smtAppInboxData: SMTAppInboxData)
}
