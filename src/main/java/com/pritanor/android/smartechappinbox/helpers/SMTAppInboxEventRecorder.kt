/*
 * Turns inbox message status changes into analytics events and passes them to the module's message
 * broker. The status overload first writes the new status to the inbox database, then maps the
 * status to an event id. It updates attribution data when an attribution id is given, builds a
 * payload keyed by trid, and sends the event through recordInboxEventInternal. That method
 * publishes only when SmartechAppInbox reports inbox events as enabled and a broker has been set.
 * One shared instance is created lazily and keeps the first context it receives.
 */
package com.pritanor.android.smartechappinbox.helpers

import android.content.Context
import android.util.Log
import com.pritanor.android.SMTModuleEventConstants
import com.pritanor.android.event.SMTEventId
import com.pritanor.android.event.SMTEventRecorderModel
import com.pritanor.android.logger.SMTLogger
import com.pritanor.android.module.IMessageBroker
import com.pritanor.android.smartechappinbox.SmartechAppInbox
import com.pritanor.android.smartechappinbox.db.SMTAppInboxDatabaseService
import com.pritanor.android.smartechappinbox.utility.SMTInboxMessageStatus
import com.pritanor.android.utility.SMTCommonUtility
import java.lang.ref.WeakReference

class SMTAppInboxEventRecorder private constructor(val context: Context) {

    private val TAG = SMTAppInboxEventRecorder::class.java.simpleName
    /**
     * This stays null until setMessageBroker runs. Until then, the safe call drops events without
     * logging.
     */
    private var messageBroker: IMessageBroker? = null

    fun recordInboxEvent(eventRecorderModel: SMTEventRecorderModel) =
        recordInboxEventInternal(eventRecorderModel)

    fun setMessageBroker(messageBroker: IMessageBroker) {
        this.messageBroker = messageBroker
    }

    fun recordInboxEvent(
        trid: String,
        attributionId: String?, messageStatus: Int, identity: String
    ) {
        // The database update runs before any event is built, so the stored status changes even if
        // a later step throws. Any Throwable is logged and swallowed.
        try {
            SMTAppInboxDatabaseService.getInstance(WeakReference(context))
                .updateInboxMessageStatus(trid, messageStatus, identity)

            Log.w("Inbox", "$trid recordInboxEvent: $messageStatus")

            // Event ids: 47 deleted, 45 viewed, 46 opened, 44 delivered
            val eventId = when {
                messageStatus == SMTInboxMessageStatus.DELETED.value -> 47
                messageStatus == SMTInboxMessageStatus.VIEWED.value -> 45
                messageStatus == SMTInboxMessageStatus.READ.value -> 46
                messageStatus == SMTInboxMessageStatus.DELIVERED.value -> 44
                //default it would be delivered
                else -> 44
            }

            if (attributionId != null) {
                SMTCommonUtility.updateAttributionParams(
                    context,
                    attributionId
                )
            }

            val payLoadMap = HashMap<String, String>()
            payLoadMap["trid"] = trid
            // Only the read status adds inboxClickLink, set from the attribution id, or an empty
            // link when that id is null.
            if (eventId == 46) {
                val ctaLink = attributionId ?: ""
                payLoadMap["inboxClickLink"] = ctaLink
            }
            recordInboxEventInternal(
                SMTEventRecorderModel(
                    eventId,
                    SMTEventId.getEventName(eventId),
                    payLoadMap,
                    "system"
                )
            )
        } catch (t: Throwable) {
            SMTLogger.printStackTrace(t)
        }
    }

    private fun recordInboxEventInternal(eventRecorderModel: SMTEventRecorderModel) {
        try {
            val smartechAppInbox: SmartechAppInbox =
                SmartechAppInbox.getInstance(WeakReference(context))
            // The inbox singleton is fetched on every call, so the enabled flag is read fresh for
            // each event.
            if (smartechAppInbox.isAppInboxEventEnabled) {
                messageBroker?.publishEvent(
                    SMTModuleEventConstants.SMTMODULE_RECORD_EVENT.name,
                    eventRecorderModel
                )
            } else {
                SMTLogger.i(
                    TAG,
                    "value of event ${smartechAppInbox.isAppInboxEventEnabled}"
                )
            }

        } catch (t: Throwable) {
            SMTLogger.printStackTrace(t)
        }
    }

    companion object {
        /**
         * Marked volatile so a thread taking the lock-free path sees a fully built instance.
         */
        @Volatile
        private var instance: SMTAppInboxEventRecorder? = null

        private fun buildInstance(context: Context): SMTAppInboxEventRecorder =
            SMTAppInboxEventRecorder(context)

        /**
         * The first check gives a lock-free path once the instance exists. The second check, under
         * the class lock, stops two threads from each building one. Later calls ignore their
         * context.
         */
        fun getInstance(context: Context): SMTAppInboxEventRecorder {
            val tmpInstance = instance
            if (tmpInstance != null) {
                return tmpInstance
            }

            return synchronized(SMTAppInboxEventRecorder::class.java) {
                val tmpInstance2 = instance

                if (tmpInstance2 != null) {
                    tmpInstance2
                } else {
                    instance =
                        buildInstance(
                            context
                        )
                    instance!!
                }
            }
        }
    }
}
