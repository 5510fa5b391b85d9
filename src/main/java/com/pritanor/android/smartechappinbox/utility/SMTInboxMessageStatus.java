/*
 * Because the values rise with progress, statuses can be compared numerically; for example, READ
 * at 3 outranks VIEWED at 2.
 */
package com.pritanor.android.smartechappinbox.utility;

/**
 * Message status codes, in the order a message goes through them: DELIVERED is the lowest.
 */
public enum SMTInboxMessageStatus {
    DELIVERED(1),
    VIEWED(2),
    READ(3),
    DELETED(4);

    private final int value;

    SMTInboxMessageStatus(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
