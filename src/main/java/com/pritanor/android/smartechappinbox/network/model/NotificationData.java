/*
 * Holds the integer count parsed from a count reply; it stays 0 until set.
 */
package com.pritanor.android.smartechappinbox.network.model;

/**
 * The message count that a count reply carries.
 */
public final class NotificationData {
    private int count;

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;
    }
}
