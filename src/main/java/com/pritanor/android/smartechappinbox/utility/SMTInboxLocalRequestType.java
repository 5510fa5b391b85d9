/*
 * The constants carry no numbers; only their identity matters when a request is dispatched.
 */
package com.pritanor.android.smartechappinbox.utility;

/**
 * What the inbox screen asks for: the first load, the next older page, or a refresh.
 */
public enum SMTInboxLocalRequestType {
    ALL,
    PAGINATION,
    PULLTOREFRESH
}
