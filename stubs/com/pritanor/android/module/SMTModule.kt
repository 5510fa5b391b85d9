// Stand-in for the host SDK's module base class (not served by any registry): the host creates a
// module and calls init with its context and broker.
package com.pritanor.android.module

abstract class SMTModule {
    protected var messageBroker: IMessageBroker? = null

    abstract fun getCode(): String

    abstract fun getPublishingEvents(): Array<String>

    abstract fun getSubscribingEvents(): Array<String>

    abstract fun handleEventData(event: String, data: Any?): Boolean

    open fun init(smtModuleInitializationData: SMTModuleInitializationData?, smtMessageBroker: IMessageBroker?) {
        messageBroker = smtMessageBroker
    }
}
