/*
 * Filter codes 1 to 4, read through getValue; INBOX_MESSAGE is 1 and ALL_MESSAGE is 4, matching
 * SMTAppInboxMessageType value for value.
 */
package com.pritanor.android.smartechappinbox.utility;

/**
 * Which stored messages a query returns; SMTAppInboxTable branches on these values.
 */
public enum SMTInboxMessageType {
    INBOX_MESSAGE(1),
    READ_MESSAGE(2),
    UNREAD_MESSAGE(3),
    ALL_MESSAGE(4);

    private final int value;

    SMTInboxMessageType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
