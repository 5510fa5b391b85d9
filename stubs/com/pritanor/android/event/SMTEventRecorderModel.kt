// Stand-in for the host SDK's event record (not served by any registry): what the module
// publishes to the broker for the host to send.
package com.pritanor.android.event

data class SMTEventRecorderModel(
    val eventId: Int,
    val eventName: String,
    val payload: HashMap<String, String>,
    val eventType: String
)
