/*
 * Holds a status-update reply: the SMTApiTypeID of the answered request and an optional nested
 * object carrying one status string.
 */
package com.pritanor.android.smartechappinbox.network.model;

import com.pritanor.android.network.models.SMTRequest;

/**
 * A status-update reply: data stays null when the reply had no "data" object.
 */
public final class SMTInboxMessageUpdateResponse {
    private SMTRequest.SMTApiTypeID smtApiTypeID;
    private InboxMessageUpdateData data;

    public final SMTRequest.SMTApiTypeID getSmtApiTypeID() {
        return smtApiTypeID;
    }

    public final void setSmtApiTypeID(SMTRequest.SMTApiTypeID smtApiTypeID) {
        this.smtApiTypeID = smtApiTypeID;
    }

    public final InboxMessageUpdateData getData() {
        return data;
    }

    public final void setData(InboxMessageUpdateData data) {
        this.data = data;
    }

    public static final class InboxMessageUpdateData {
        /**
         * Starts as an empty string, so a data object whose reply lacked a status reads as empty
         * rather than null, unless a setter stores null.
         */
        private String status = "";

        public final String getStatus() {
            return status;
        }

        public final void setStatus(String status) {
            this.status = status;
        }
    }
}
