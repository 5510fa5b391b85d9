// Stand-in for the host SDK's module message broker (not served by any registry).
package com.pritanor.android.module

interface IMessageBroker {
    fun publishEvent(eventName: String, data: Any)
}
