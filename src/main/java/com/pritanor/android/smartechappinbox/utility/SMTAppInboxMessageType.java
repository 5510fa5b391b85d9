/*
 * Each constant carries a fixed int from 1 to 4, read through getValue when a host app's choice
 * leaves the public API.
 */
package com.pritanor.android.smartechappinbox.utility;

/**
 * The message type that host apps pass to SmartechAppInbox; same values as SMTInboxMessageType.
 */
public enum SMTAppInboxMessageType {
    INBOX_MESSAGE(1),
    READ_MESSAGE(2),
    UNREAD_MESSAGE(3),
    ALL_MESSAGE(4);

    private final int value;

    SMTAppInboxMessageType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
