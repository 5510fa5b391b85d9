/*
 * Turns raw inbox API responses into typed response objects: one message list, one status-update
 * result and one unread count. Each parse method copies the API type ID first, reads the response
 * text as a JSON object, then fills only the parts whose keys are present. JSON errors are caught
 * and logged at two levels, so each method always returns a response object, possibly with nothing
 * but the type ID set. The class holds no state besides its key constants, so its methods can be
 * called in any order.
 */
package com.pritanor.android.smartechappinbox.network.parser;

import com.pritanor.android.logger.SMTLogger;
import com.pritanor.android.network.models.SMTResponse;
import com.pritanor.android.smartechappinbox.network.model.NotificationData;
import com.pritanor.android.smartechappinbox.network.model.SMTInboxCountResponse;
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData;
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageUpdateResponse;
import com.pritanor.android.smartechappinbox.network.model.SMTInboxResponse;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SMTInboxParser {

    private final String TAG = SMTInboxParser.class.getSimpleName();

    private final String KEY_INBOX_NOTIFICATIONS = "inbox";
    private final String KEY_INBOX_NOTIFICATIONDATA = "notificationData";
    private final String KEY_INBOX_COUNT = "count";
    private final String KEY_INBOX_DATA = "data";
    private final String KEY_INBOX_STATUS = "status";
    private final String KEY_INBOX_CATEGORIES = "categories";
    private final String KEY_CATEGORIES_ID = "id";
    private final String KEY_CATEGORIES_NAME = "name";

    /**
     * Builds the message list from the "inbox" array, re-parsing each element through
     * SMTInboxMessageParser to read its payload fields. Elements whose trid is empty are dropped,
     * so 3 elements with one empty trid give a list of 2. If the array is missing or empty, no
     * list is set at all.
     */
    public final SMTInboxResponse parseInboxMessages(SMTResponse networkResponse) {
        Intrinsics.checkNotNullParameter(networkResponse, "networkResponse");
        SMTInboxResponse inboxResponse = new SMTInboxResponse();
        inboxResponse.setSmtApiTypeID(networkResponse.getSmtApiTypeID());

        try {
            // A null response becomes the text "null" through String.valueOf, which fails here and
            // is only logged.
            JSONObject jsonObj = new JSONObject(String.valueOf(networkResponse.getResponse()));

            try {
                JSONArray jsonArray = jsonObj.optJSONArray(KEY_INBOX_NOTIFICATIONS);

                if ((jsonArray != null) && (jsonArray.length() > 0)) {

                    ArrayList<SMTInboxResponse.InboxResponse> inboxArray = new ArrayList<>();

                    // Any exception while building an element ends the loop before the list is
                    // stored, so the response then carries no list rather than a partial one.
                    for (int i = 0, size = jsonArray.length(); i < size; i++) {
                        Object objectInArray = jsonArray.get(i);

                        SMTInboxMessageData messageData = new SMTInboxMessageParser().parseInboxMessageJson$SmartechAppInbox_prodRelease(objectInArray.toString());

                        SMTInboxResponse.InboxResponse inboxData = new SMTInboxResponse.InboxResponse();
                        // The element's raw JSON text is kept as the payload, alongside the fields
                        // copied out of it, and the identity comes from the network response
                        // rather than the element.
                        inboxData.setPayload(objectInArray.toString());
                        inboxData.setStatus(messageData.getSmtPayload().getStatus());
                        inboxData.setPublishedDate(messageData.getSmtPayload().getPublishedDate());
                        inboxData.setScheduledDate(messageData.getSmtPayload().getScheduledDate());
                        inboxData.setTrid(messageData.getSmtPayload().getTrid());
                        inboxData.setTimeStamp(messageData.getSmtPayload().getTimestamp());
                        inboxData.setCategoryName(messageData.getSmtPayload().getAppInboxCategory());
                        inboxData.setTtl(messageData.getSmtPayload().getTtl());
                        inboxData.setIdentity(networkResponse.getIdentity());
                        if (inboxData.getTrid().length() > 0) {
                            inboxArray.add(inboxData);
                        }
                    }
                    inboxResponse.setInboxResponse(inboxArray);
                }

            } catch (Throwable e) {
                SMTLogger.INSTANCE.printStackTrace(e);
            }
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }

        return inboxResponse;
    }

    /**
     * Reads data.status into a fresh update-data object, defaulting to an empty string when status
     * is absent. Without a "data" key the response's data stays unset.
     */
    public final SMTInboxMessageUpdateResponse parseInboxMessageStatusUpdate$SmartechAppInbox_prodRelease(SMTResponse networkResponse) {
        Intrinsics.checkNotNullParameter(networkResponse, "networkResponse");
        SMTInboxMessageUpdateResponse inboxMessageUpdateResponse = new SMTInboxMessageUpdateResponse();
        inboxMessageUpdateResponse.setSmtApiTypeID(networkResponse.getSmtApiTypeID());

        try {
            JSONObject mainObject = new JSONObject(String.valueOf(networkResponse.getResponse()));
            try {
                if (mainObject.has(KEY_INBOX_DATA)) {
                    // getJSONObject throws when "data" is not an object; because this happens
                    // before setData, the response then has no data.
                    JSONObject jsonData = mainObject.getJSONObject(KEY_INBOX_DATA);
                    inboxMessageUpdateResponse.setData(new SMTInboxMessageUpdateResponse.InboxMessageUpdateData());
                    SMTInboxMessageUpdateResponse.InboxMessageUpdateData updateData = inboxMessageUpdateResponse.getData();
                    if (updateData != null) {
                        updateData.setStatus(jsonData.optString(KEY_INBOX_STATUS, ""));
                    }
                }
            } catch (Throwable e) {
                SMTLogger.INSTANCE.printStackTrace(e);
            }

        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }

        return inboxMessageUpdateResponse;
    }

    /**
     * Reads notificationData.count into the response, using 0 when count is absent or not numeric.
     * Without a "notificationData" key the notification data is never attached, even though the
     * object was created above.
     */
    public final SMTInboxCountResponse parseInboxMessageCount$SmartechAppInbox_prodRelease(SMTResponse networkResponse) {
        Intrinsics.checkNotNullParameter(networkResponse, "networkResponse");
        SMTInboxCountResponse inboxCountResponse = new SMTInboxCountResponse();
        NotificationData notificationData = new NotificationData();
        inboxCountResponse.setSmtApiTypeID(networkResponse.getSmtApiTypeID());

        try {
            JSONObject mainObject = new JSONObject(String.valueOf(networkResponse.getResponse()));
            try {
                if (mainObject.has(KEY_INBOX_NOTIFICATIONDATA)) {
                    JSONObject jsonData = mainObject.getJSONObject(KEY_INBOX_NOTIFICATIONDATA);
                    notificationData.setCount(jsonData.optInt(KEY_INBOX_COUNT, 0));
                    inboxCountResponse.setNotificationData(notificationData);
                }
            } catch (Throwable e) {
                SMTLogger.INSTANCE.printStackTrace(e);
            }

        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }

        return inboxCountResponse;
    }
}
