/*
 * A plain enum with no attached values; callers compare the constants directly.
 */
package com.pritanor.android.smartechappinbox.utility;

/**
 * Which page a request asks the inbox API for: everything, newer or older than the stored messages.
 */
public enum SMTInboxDataType {
    ALL,
    LATEST,
    EARLIEST
}
