/*
 * Name and schema version the inbox database helper opens with.
 */
package com.pritanor.android.smartechappinbox.db;

public final class SMTAppInboxDatabaseConstants {

    public static final int DATABASE_VERSION = 3;
    public static final String DATABASE_NAME = "NCSmartechAppInbox";
}
