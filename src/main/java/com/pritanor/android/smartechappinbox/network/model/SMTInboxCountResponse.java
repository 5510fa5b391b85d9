/*
 * Pairs a count reply's parsed count with the SMTApiTypeID of the request it answers. Readers must
 * null-check getNotificationData before reading the count, and smtApiTypeID is null until set.
 */
package com.pritanor.android.smartechappinbox.network.model;

import com.pritanor.android.network.models.SMTRequest;

/**
 * A count reply: notificationData stays null when the reply had no "notificationData" object.
 */
public final class SMTInboxCountResponse {
    private SMTRequest.SMTApiTypeID smtApiTypeID;
    private NotificationData notificationData;

    public final SMTRequest.SMTApiTypeID getSmtApiTypeID() {
        return smtApiTypeID;
    }

    public final void setSmtApiTypeID(SMTRequest.SMTApiTypeID smtApiTypeID) {
        this.smtApiTypeID = smtApiTypeID;
    }

    public final NotificationData getNotificationData() {
        return notificationData;
    }

    public final void setNotificationData(NotificationData notificationData) {
        this.notificationData = notificationData;
    }
}
