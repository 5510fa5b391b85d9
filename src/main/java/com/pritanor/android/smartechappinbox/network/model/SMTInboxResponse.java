/*
 * Models an inbox fetch reply as the SMTApiTypeID of the request plus a list of InboxResponse
 * records, one per message. Each record is a plain mutable holder with no validation, so whatever
 * fills it decides the formats of its strings. Nothing here parses the payload or the dates.
 */
package com.pritanor.android.smartechappinbox.network.model;

import com.pritanor.android.network.models.SMTRequest;

import java.util.ArrayList;

/**
 * An inbox API reply: one InboxResponse per message, or a null list when the reply had none.
 */
public final class SMTInboxResponse {
    private SMTRequest.SMTApiTypeID smtApiTypeID;
    /**
     * The getter returns this very list, so changes a caller makes to it show up here too.
     */
    private ArrayList<InboxResponse> inboxResponse;

    public final SMTRequest.SMTApiTypeID getSmtApiTypeID() {
        return smtApiTypeID;
    }

    public final void setSmtApiTypeID(SMTRequest.SMTApiTypeID smtApiTypeID) {
        this.smtApiTypeID = smtApiTypeID;
    }

    public final ArrayList<InboxResponse> getInboxResponse() {
        return inboxResponse;
    }

    public final void setInboxResponse(ArrayList<InboxResponse> inboxResponse) {
        this.inboxResponse = inboxResponse;
    }

    /**
     * One message as it is stored: the raw payload text and the columns read from it.
     */
    public static final class InboxResponse {
        /**
         * Every text field starts as an empty string, so a record whose reply lacked a field reads
         * as empty rather than null, unless a setter stores null.
         */
        private String payload = "";
        private String status = "";
        /**
         * Both dates are kept as the text they arrived in. Ordering or comparing them needs
         * parsing first.
         */
        private String publishedDate = "";
        private String scheduledDate = "";
        private String trid = "";
        /**
         * The only numeric field. It defaults to 0 when never set, which cannot be told apart from
         * a real zero.
         */
        private long timeStamp;
        private String categoryName = "";
        /**
         * ttl and identity are opaque strings here, stored exactly as given.
         */
        private String ttl = "";
        private String identity = "";

        public final String getPayload() {
            return payload;
        }

        public final void setPayload(String payload) {
            this.payload = payload;
        }

        public final String getStatus() {
            return status;
        }

        public final void setStatus(String status) {
            this.status = status;
        }

        public final String getPublishedDate() {
            return publishedDate;
        }

        public final void setPublishedDate(String publishedDate) {
            this.publishedDate = publishedDate;
        }

        public final String getScheduledDate() {
            return scheduledDate;
        }

        public final void setScheduledDate(String scheduledDate) {
            this.scheduledDate = scheduledDate;
        }

        public final String getTrid() {
            return trid;
        }

        public final void setTrid(String trid) {
            this.trid = trid;
        }

        public final long getTimeStamp() {
            return timeStamp;
        }

        public final void setTimeStamp(long timeStamp) {
            this.timeStamp = timeStamp;
        }

        public final String getCategoryName() {
            return categoryName;
        }

        public final void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public final String getTtl() {
            return ttl;
        }

        public final void setTtl(String ttl) {
            this.ttl = ttl;
        }

        public final String getIdentity() {
            return identity;
        }

        public final void setIdentity(String identity) {
            this.identity = identity;
        }
    }
}
