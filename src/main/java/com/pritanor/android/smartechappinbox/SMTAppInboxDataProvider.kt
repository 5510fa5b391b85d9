/*
 * Reads, filters and updates stored app inbox messages, and fetches new ones from the inbox API. A
 * fetch goes from fetchAppInboxMessages or a caller's request to getAppInboxMessagesData, which
 * derives an end time from the stored messages, and then to makeAppInboxApiCall, which sends a GET
 * request. On success the parsed messages are stored if new, all stored inbox messages are read
 * back, and they are filtered by the request's categories before going to the request's callback,
 * with more pages fetched if nothing matches. Status changes go through handleEventRecording,
 * which updates the database row first and then records an event. Most methods catch Throwable,
 * log it and return an empty or partial result.
 */
package com.pritanor.android.smartechappinbox

import android.content.Context
import android.util.Log
import com.pritanor.android.Smartech
import com.pritanor.android.event.SMTEventId
import com.pritanor.android.event.SMTEventRecorderModel
import com.pritanor.android.logger.SMTLogger
import com.pritanor.android.network.SMTEnumHttpMethodType
import com.pritanor.android.network.SMTResponseListener
import com.pritanor.android.network.models.SMTRequest
import com.pritanor.android.network.models.SMTResponse
import com.pritanor.android.smartechappinbox.db.SMTAppInboxDatabaseService
import com.pritanor.android.smartechappinbox.helpers.SMTAppInboxEventRecorder
import com.pritanor.android.smartechappinbox.network.NetworkWrapper
import com.pritanor.android.smartechappinbox.network.model.SMTInboxCategory
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData
import com.pritanor.android.smartechappinbox.network.model.SMTInboxResponse
import com.pritanor.android.smartechappinbox.network.parser.SMTInboxParser
import com.pritanor.android.smartechappinbox.utility.SMTAppInboxMessageType
import com.pritanor.android.smartechappinbox.utility.SMTAppInboxRequestBuilder
import com.pritanor.android.smartechappinbox.utility.SMTInboxDataType
import com.pritanor.android.smartechappinbox.utility.SMTInboxMessageStatus
import com.pritanor.android.smartechappinbox.utility.SMTInboxMessageType
import com.pritanor.android.smartechappinbox.utility.SMTURLHandler
import com.pritanor.android.utility.SMTCommonUtility
import java.lang.ref.WeakReference

/**
 * The constructor is private, so the single instance can only be obtained through getInstance, and
 * it keeps the context passed on the first call.
 */
internal class SMTAppInboxDataProvider private constructor(val context: Context) {

    /**
     * Log tag used in this class's internal and error log lines.
     */
    val TAG = SMTAppInboxDataProvider::class.java.simpleName

    companion object {
        /**
         * Holds the one provider shared by every caller once getInstance has built it.
         */
        private var INSTANCE: SMTAppInboxDataProvider? = null
        private fun buildInstance(context: Context) = SMTAppInboxDataProvider(context)

        @JvmStatic
        fun getInstance(context: Context): SMTAppInboxDataProvider {
            var appInboxDataProvider = INSTANCE
            if ((appInboxDataProvider) == null) {
                synchronized(SMTAppInboxDataProvider::class.java) {
                    appInboxDataProvider = INSTANCE
                    if (appInboxDataProvider == null) {
                        appInboxDataProvider = buildInstance(context)

                        INSTANCE = appInboxDataProvider
                    }
                }
            }

            // Non-null here because the instance was either already stored or has just been built
            // and stored.
            return appInboxDataProvider!!
        }
    }

    /**
     * Returns the database rows for the given message type value. There is no catch here, so a
     * database failure reaches the caller.
     */
    fun getAppInboxMessage(messageType: SMTAppInboxMessageType): ArrayList<SMTInboxMessageData> {
        val inboxMessages =
            SMTAppInboxDatabaseService.getInstance(WeakReference(context))
                .getAllInboxMessages(messageType.value)

        return inboxMessages
    }

    /**
     * Filters stored inbox messages by category, and an empty category list means no filter. For
     * example, categories ["A"] and messages in A, B, A return the two A messages. Any failure
     * returns an empty list or the matches found so far.
     */
    fun getAppInboxMessage(categoryList: List<String>): ArrayList<SMTInboxMessageData> {

        var response = ArrayList<SMTInboxMessageData>()
        try {
            val allInboxMessages =
                SMTAppInboxDatabaseService.getInstance(WeakReference(context))
                    .getAllInboxMessages(SMTInboxMessageType.INBOX_MESSAGE.value)

            if (!allInboxMessages.isNullOrEmpty()) {
                if (categoryList.isNotEmpty()) {
                    allInboxMessages.forEach {
                        if (categoryList.contains(it.smtPayload.appInboxCategory)) {
                            response.add(it)
                        }
                    }
                } else {
                    // Without a filter the database's own list is returned rather than a copy.
                    response = allInboxMessages
                }
            }
        } catch (e: Throwable) {
            SMTLogger.printStackTrace(e)
        }

        return response
    }

    /**
     * Maps the request type to the direction query value; ALL and a null type both ask for the
     * latest messages.
     */
    private fun getDirection(type: SMTInboxDataType?): String {
        return when (type) {
            SMTInboxDataType.ALL, SMTInboxDataType.LATEST, null -> "latest"
            SMTInboxDataType.EARLIEST -> "earliest"
        }
    }

    /**
     * Inserts only messages whose trid and identity pair is not stored yet, so a message fetched
     * again is neither duplicated nor reported as delivered twice. An exception stops the rest of
     * the batch, because the try block wraps the whole loop.
     */
    private fun storeInboxMessages(appInboxResponse: SMTInboxResponse) {
        if (!appInboxResponse.inboxResponse.isNullOrEmpty()) {
            try {
                val db =
                    SMTAppInboxDatabaseService.getInstance(WeakReference(context))

                appInboxResponse.inboxResponse?.forEach { inboxResponse ->
                    val identity = inboxResponse.identity ?: ""
                    val record = db.getInboxMessageByIdAndIdentity(inboxResponse.trid, identity)
                    if (record == null) {
                        SMTLogger.internal(
                            TAG,
                            "AppInbox - Message inserting to database."
                        )

                        db.storeInboxNotification(inboxResponse)

                        // Only a newly inserted message whose server status is exactly "sent"
                        // triggers a delivered event.
                        if (inboxResponse.status == "sent") {
                            SMTAppInboxEventRecorder.getInstance(context)
                                .recordInboxEvent(
                                    inboxResponse.trid,
                                    null,
                                    SMTInboxMessageStatus.DELIVERED.value,
                                    inboxResponse.identity
                                )
                        }

                    } else
                        SMTLogger.internal(
                            TAG,
                            "AppInbox - Message not inserting to database as it is available "
                        )

                }
            } catch (e: Throwable) {
                SMTLogger.printStackTrace(e)
            }
        }
    }

    /**
     * Updates the row's status before recording the event, so the stored status changes even if
     * building or recording the event fails. The deeplink matters only for the read status.
     */
    private fun handleEventRecording(
        status: Int,
        messageData: SMTInboxMessageData,
        deeplink: String? = ""
    ) {
        try {
            // tridOriginal is the key for both the database update and the event's trid parameter.
            val traceId = messageData.smtPayload.tridOriginal
            SMTAppInboxDatabaseService.getInstance(WeakReference(context))
                .updateInboxMessageStatus(traceId, status, messageData.identity)

            Log.w("Inbox", "$traceId recordInboxEvent: $status")

            // Inbox event ids: 44 delivered, 45 viewed, 46 read (clicked), 47 deleted
            val eventId = when (status) {
                SMTInboxMessageStatus.DELIVERED.value -> 44
                SMTInboxMessageStatus.VIEWED.value -> 45
                SMTInboxMessageStatus.READ.value -> 46
                SMTInboxMessageStatus.DELETED.value -> 47
                else -> 44
            }

            // Every event carries the message trid.
            val params: HashMap<String, String> = HashMap()
            params["trid"] = traceId

            // Only a read (click) event updates attribution and records the clicked link, with a
            // null link sent as an empty string.
            if (eventId == 46) {
                SMTCommonUtility.updateAttributionParams(context, deeplink)
                params["inboxClickLink"] = deeplink ?: ""
            }

            // The event name comes from SMTEventId for the chosen id, and the source is fixed to
            // "system".
            val eventRecorderModel = SMTEventRecorderModel(
                eventId,
                SMTEventId.getEventName(eventId),
                params,
                "system"
            )
            SMTAppInboxEventRecorder.getInstance(context).recordInboxEvent(
                eventRecorderModel
            )

        } catch (e: Throwable) {
            SMTLogger.printStackTrace(e)
        }
    }

    /**
     * Records a read (click) with the optional deeplink, which defaults to an empty string.
     */
    fun markMessageAsClicked(payload: SMTInboxMessageData, deeplink: String = "") {
        handleEventRecording(SMTInboxMessageStatus.READ.value, payload, deeplink)
    }

    /**
     * Records a viewed status, so no click link or attribution update is included.
     */
    fun markMessageAsViewed(payload: SMTInboxMessageData) {
        handleEventRecording(SMTInboxMessageStatus.VIEWED.value, payload)
    }

    /**
     * Records a deleted status for the message.
     */
    fun markMessageAsDismissed(payload: SMTInboxMessageData) {
        handleEventRecording(SMTInboxMessageStatus.DELETED.value, payload)
    }

    /**
     * Builds one category entry per distinct category among stored inbox messages. An empty
     * database, or any failure, gives an empty list.
     */
    fun getCategory(): ArrayList<SMTInboxCategory> {
        val categoryAll = ArrayList<SMTInboxCategory>()
        try {
            val allMessages =
                SMTAppInboxDatabaseService.getInstance(WeakReference(context))
                    .getAllInboxMessages(SMTInboxMessageType.INBOX_MESSAGE.value)

            try {
                if (allMessages.size > 0) {

                    // Keying by category collapses duplicates, and an empty category becomes its own
                    // entry. Messages in categories A, B, A yield two categories with indices 0
                    // and 1.
                    val appInboxCategoryListWithData =
                        HashMap<String, ArrayList<SMTInboxMessageData>>()
                    for (index in 0 until allMessages.size) {
                        appInboxCategoryListWithData[allMessages[index].smtPayload.appInboxCategory] =
                            arrayListOf()
                    }

                    // Indices follow HashMap iteration order, so they need not match the order in
                    // which categories first appear in the messages.
                    var index = 0
                    for ((key, value) in appInboxCategoryListWithData) {
                        categoryAll.add(SMTInboxCategory(key, false, index))
                        index++
                    }
                }
            } catch (e: Throwable) {
                SMTLogger.printStackTrace(e)
            }


        } catch (e: Throwable) {
            SMTLogger.printStackTrace(e)
        }

        return categoryAll
    }

    /**
     * Hands the day count to the database service, which does the deletion; failures are only
     * logged.
     */
    fun deleteOldRecords(noOfDays: Int) {
        try {

            val db =
                SMTAppInboxDatabaseService.getInstance(WeakReference(context))
            db.deleteOldRecords(noOfDays)
        } catch (e: Throwable) {
            SMTLogger.printStackTrace(e)
        }
    }

    /**
     * Does a full fetch (ALL) when nothing at all is stored, and otherwise fetches from the newest
     * stored message onward (LATEST). It asks for 10 messages with no callback and no category
     * filter, so results are only stored.
     */
    fun fetchAppInboxMessages() {
        try {
            val dataExists =
                SMTAppInboxDatabaseService.getInstance(WeakReference(context))
                    .getAllInboxMessages(SMTInboxMessageType.ALL_MESSAGE.value)

            val type =
                if (dataExists.isNullOrEmpty()) SMTInboxDataType.ALL else SMTInboxDataType.LATEST

            getAppInboxMessagesData(
                request = SMTAppInboxRequestBuilder.Builder(type)
                    .setLimit(10)
                    .setCallback(null)
                    .setCategory(emptyList())
                    .build()
            )
        } catch (e: Throwable) {
            SMTLogger.printStackTrace(e)
        }
    }

    /**
     * Returns the database service's TTL check result as is, with no catch, so failures reach the
     * caller.
     */
    fun validateNotificationsTTL(): Int {
        return SMTAppInboxDatabaseService.getInstance(WeakReference(context)).checkNotificationTTL()
    }

    fun getAppInboxMessagesData(request: SMTAppInboxRequestBuilder) {
        try {
            // ALL sends -1 as the end time. Stored messages come newest first, so EARLIEST
            // anchors on the last (oldest) stored message and LATEST on the first (newest). With
            // nothing stored, LATEST falls back to -1 and EARLIEST makes no call at all.
            val referenceTime: Long =
                when (request.type) {
                    SMTInboxDataType.ALL -> -1
                    SMTInboxDataType.EARLIEST, SMTInboxDataType.LATEST -> {
                        val allMessages =
                            SMTAppInboxDatabaseService.getInstance(WeakReference(context))
                                .getAllInboxMessages(SMTInboxMessageType.ALL_MESSAGE.value)

                        if (!allMessages.isNullOrEmpty()) {
                            val firstMessage = if (request.type == SMTInboxDataType.EARLIEST) allMessages.last() else allMessages.first()
                            firstMessage.smtPayload.timestamp
                        } else {
                            if (request.type == SMTInboxDataType.LATEST)
                                -1
                            else
                                return
                        }
                    }
                    else -> return
                }
            // For example, stored timestamps 300, 200, 100 give an end time of 100 for EARLIEST
            // and 300 for LATEST.
            makeAppInboxApiCall(request, referenceTime)
        } catch (e: Throwable) {
            SMTLogger.printStackTrace(e)
        }
    }

    /**
     * Sends one page request built from the limit, the end time and the direction. The listener
     * may call this method again to page further, reusing the same request and callback.
     */
    fun makeAppInboxApiCall(smtAppInboxRequestBuilder: SMTAppInboxRequestBuilder, endTime: Long) {
        try {
            val direction = getDirection(smtAppInboxRequestBuilder.type)

            NetworkWrapper.getInstance().makeApiCall(
                SMTEnumHttpMethodType.GET,
                SMTURLHandler.getAPPInboxBaseURL(context),
                SMTURLHandler.getAppInboxApiEndPoint(),
                SMTURLHandler.getAppInboxApiParam(
                    WeakReference(context),
                    smtAppInboxRequestBuilder.limit,
                    endTime,
                    direction
                ),
                SMTRequest.SMTApiTypeID.INBOX_API,
                Smartech.getInstance(WeakReference(context)).userIdentity,
                object : SMTResponseListener {
                    // Logs the error message when there is one, then tells the caller's callback,
                    // if set, that the fetch failed.
                    override fun onResponseFailure(response: SMTResponse) {
                        response.errorMessage?.let { errorMessage ->
                            SMTLogger.e(
                                TAG,
                                errorMessage
                            )
                        }

                        smtAppInboxRequestBuilder.callback?.onInboxFail()

                    }

                    // Parses the response and stores the new messages, then reads back every
                    // stored inbox message, not just this page, before applying the category
                    // filter.
                    override fun onResponseSuccess(response: SMTResponse) {
                        try {

                            val responseBody: SMTInboxResponse =
                                SMTInboxParser().parseInboxMessages(response)

                            // A response with no message list reports success with an empty list
                            // and stores nothing.
                            if (responseBody.inboxResponse != null) {
                                storeInboxMessages(responseBody)

                                val data =
                                    SMTAppInboxDatabaseService.getInstance(WeakReference(context))
                                        .getAllInboxMessages(SMTInboxMessageType.INBOX_MESSAGE.value)


                                val dataList = ArrayList<SMTInboxMessageData>()
                                // Becomes true as soon as a stored message matches a requested
                                // category; another page is requested only while it stays false.
                                var shouldRunAgain = false
                                val categories = smtAppInboxRequestBuilder.category


                                if (categories != null && categories.isNotEmpty()) {
                                    data?.let { dbData ->
                                        dbData.forEach { dbValue ->
                                            if (categories.contains(dbValue.smtPayload.appInboxCategory)) {
                                                dataList.add(dbValue)
                                                shouldRunAgain = true
                                            }
                                        }
                                    }

                                    // No stored message matches the categories: fetch the next page
                                    if (!shouldRunAgain) {
                                        // The next request is anchored on the newest stored
                                        // message's timestamp, or on the oldest one when paging
                                        // back (EARLIEST). A missing or zero timestamp, or an
                                        // anchor that this page did not move, ends the paging and
                                        // the caller gets the empty list.
                                        val anchor = if (smtAppInboxRequestBuilder.type == SMTInboxDataType.EARLIEST) data?.lastOrNull() else data?.firstOrNull()
                                        val lastTime = anchor?.smtPayload?.timestamp ?: 0L
                                        // For example, with an end time of 500 and an anchor
                                        // timestamp of 700 the next page is requested at 700,
                                        // while an anchor of 500 ends the paging.
                                        if (lastTime > 0 && lastTime != endTime) {
                                            makeAppInboxApiCall(smtAppInboxRequestBuilder, lastTime)
                                            return
                                        }
                                    }

                                    // Delivers the matching messages, which is an empty list when
                                    // paging stopped without any match.
                                    smtAppInboxRequestBuilder.callback?.onInboxSuccess(dataList)
                                } else {
                                    // Without categories, every stored inbox message goes to the
                                    // callback.
                                    smtAppInboxRequestBuilder.callback?.onInboxSuccess(data)
                                }
                            } else {
                                smtAppInboxRequestBuilder.callback?.onInboxSuccess(ArrayList())
                            }

                        } catch (e: Throwable) {
                            // A parse or storage failure is only logged, and the callback then
                            // gets neither success nor failure.
                            SMTLogger.printStackTrace(e)
                        }
                    }
                })

            // Runs right after the request is handed to NetworkWrapper, so it fires for each
            // paging call as well as the first.
            smtAppInboxRequestBuilder.callback?.onInboxProgress()

        } catch (e: Throwable) {
            SMTLogger.printStackTrace(e)
        }
    }
}
