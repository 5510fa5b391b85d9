// Stand-in for the host SDK's event names (not served by any registry): the inbox events 44-47.
package com.pritanor.android.event

object SMTEventId {
    fun getEventName(eventId: Int): String = when (eventId) {
        44 -> "app_inbox_delivered"
        45 -> "app_inbox_viewed"
        46 -> "app_inbox_clicked"
        47 -> "app_inbox_dismissed"
        else -> "event_$eventId"
    }
}
