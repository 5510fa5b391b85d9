/*
 * Base for inbox tables. Each subclass supplies createTable and may override upgradeTable, while
 * the final helpers here send deletes, plain SQL statements and raw queries through the database
 * wrapper given at construction.
 */
package com.pritanor.android.smartechappinbox.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;

public abstract class SMTAppInboxDBTable {


    private final SMTAppInboxDatabaseWrapper dbWrapper;

    public SMTAppInboxDBTable(SMTAppInboxDatabaseWrapper dbWrapper) {
        Intrinsics.checkNotNullParameter(dbWrapper, "dbWrapper");
        this.dbWrapper = dbWrapper;
    }

    public abstract void createTable();

    /**
     * Does nothing by default, so a table with no schema changes can leave it as is.
     */
    public void upgradeTable(int oldVersion, int newVersion) {
    }

    public final void deleteTableData$SmartechAppInbox_prodRelease(String tableName) {
        Intrinsics.checkNotNullParameter(tableName, "tableName");
        this.dbWrapper.delete(tableName, null, null);
    }

    public final void executeQuery$SmartechAppInbox_prodRelease(String query) {
        Intrinsics.checkNotNullParameter(query, "query");
        this.dbWrapper.execSQL(query);
    }

    /**
     * The cursor is returned open; the caller owns it and must close it.
     */
    public final Cursor executeRawQuery$SmartechAppInbox_prodRelease(String query) {
        Intrinsics.checkNotNullParameter(query, "query");
        return this.dbWrapper.rawQuery(query, null);
    }

    public final SQLiteDatabase getDatabase$SmartechAppInbox_prodRelease() {
        return this.dbWrapper.getDatabase();
    }

    /**
     * Same as the one-argument form, but passes selectionArgs to the wrapper where that form
     * passes null.
     */
    public final Cursor executeRawQuery$SmartechAppInbox_prodRelease(String query, String[] selectionArgs) {
        Intrinsics.checkNotNullParameter(query, "query");
        return this.dbWrapper.rawQuery(query, selectionArgs);
    }
}
