/*
 * Wraps one SQLiteDatabase for the app inbox as a process-wide singleton. Callers get the wrapper
 * from Companion.getInstance, hand it an open database with setDatabaseInstance, and then run
 * inserts, updates, deletes, raw SQL and queries through it. Until a database is set, each
 * operation does nothing and returns its default: 0 rows, -1 row id or a null cursor. delete,
 * insert, update, execSQL and endTransaction catch any Throwable and log it instead of throwing.
 * rawQuery, beginTransaction and setTransactionSuccessful let exceptions reach the caller.
 */
package com.pritanor.android.smartechappinbox.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pritanor.android.logger.SMTLogger;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SMTAppInboxDatabaseWrapper {

    public static final Companion Companion = new Companion(null);
    private final String TAG = "SMTAppInboxDatabaseWrapper";
    private final WeakReference<Context> context;
    /**
     * Static, so the handle set through any wrapper is the one every caller uses.
     */
    private static SQLiteDatabase mDatabase;
    /**
     * Volatile, so a thread reading INSTANCE outside the lock sees a fully built wrapper.
     */
    private static volatile SMTAppInboxDatabaseWrapper INSTANCE;

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        private final SMTAppInboxDatabaseWrapper buildInstance(Context context) {
            return new SMTAppInboxDatabaseWrapper(new WeakReference<>(context), null);
        }

        /**
         * Double-checked locking: the unlocked read skips synchronizing once the instance exists,
         * and the second read inside the lock stops two threads that both saw null from each
         * building one. On later calls the given context is not used.
         */
        public final SMTAppInboxDatabaseWrapper getInstance(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            SMTAppInboxDatabaseWrapper wrapper = INSTANCE;
            if (wrapper == null) {
                synchronized (SMTAppInboxDatabaseWrapper.class) {
                    wrapper = INSTANCE;
                    if (wrapper == null) {
                        wrapper = buildInstance(context);
                        INSTANCE = wrapper;
                    }
                }
            }
            return wrapper;
        }
    }

    private SMTAppInboxDatabaseWrapper(WeakReference<Context> context) {
        this.context = context;
    }

    public /* synthetic */ SMTAppInboxDatabaseWrapper(WeakReference<Context> reference, DefaultConstructorMarker marker) {
        this(reference);
    }

    /**
     * Calls must follow the platform order: beginTransaction, the writes,
     * setTransactionSuccessful, then endTransaction.
     */
    public final void beginTransaction() {
        SQLiteDatabase database;
        if (mDatabase != null && (database = mDatabase) != null) {
            database.beginTransaction();
        }
    }

    public final int delete(String table, String whereClause, String[] whereArgs) {
        int rows = 0;
        Intrinsics.checkNotNullParameter(table, "table");
        try {
            SQLiteDatabase database = mDatabase;
            if (database != null) {
                rows = database.delete(table, whereClause, whereArgs);
            }
        } catch (Throwable throwable) {
            SMTLogger.INSTANCE.printStackTrace(throwable);
            SMTLogger.INSTANCE.e(this.TAG, "AppInbox Database Error, unable to delete - " + throwable);
        }
        // Returns 0 both when nothing matched and when there is no database or the delete threw,
        // so callers cannot tell failure apart from an empty match.
        return rows;
    }

    public final void endTransaction() {
        try {
            SQLiteDatabase database = mDatabase;
            if (database == null) {
                return;
            }
            // Each beginTransaction needs a matching call here; without a prior
            // setTransactionSuccessful, the transaction's changes are rolled back.
            database.endTransaction();
        } catch (Throwable throwable) {
            SMTLogger.INSTANCE.printStackTrace(throwable);
            SMTLogger.INSTANCE.e(this.TAG, "AppInbox Database Error, unable to endTransaction - " + throwable);
        }
    }

    public final void execSQL(String sql) {
        Intrinsics.checkNotNullParameter(sql, "sql");
        try {
            SQLiteDatabase database = mDatabase;
            if (database == null) {
                return;
            }
            database.execSQL(sql);
        } catch (Throwable throwable) {
            SMTLogger.INSTANCE.printStackTrace(throwable);
            SMTLogger.INSTANCE.e(this.TAG, "AppInbox Database Error, unable to execSQL - " + throwable);
        }
    }

    public final SQLiteDatabase getDatabase() {
        return mDatabase;
    }

    public final long insert(String table, String nullColumnHack, ContentValues contentValues) {
        // -1 is also what SQLiteDatabase.insert returns on failure, so a missing database, a
        // thrown error and a rejected row all yield -1.
        long rowId = -1;
        Intrinsics.checkNotNullParameter(table, "table");
        Intrinsics.checkNotNullParameter(contentValues, "values");
        try {
            SQLiteDatabase database = mDatabase;
            if (database != null) {
                rowId = database.insert(table, nullColumnHack, contentValues);
            }
        } catch (Throwable throwable) {
            SMTLogger.INSTANCE.printStackTrace(throwable);
            SMTLogger.INSTANCE.e(this.TAG, "AppInbox Database Error, unable to insert - " + throwable);
        }
        return rowId;
    }

    public final Cursor rawQuery(String sql, String[] selectionArgs) {
        Intrinsics.checkNotNullParameter(sql, "sql");
        SQLiteDatabase database = mDatabase;
        if (database != null) {
            return database.rawQuery(sql, selectionArgs);
        }
        // Callers must check for null here and close any returned cursor themselves.
        return null;
    }

    public final void setDatabaseInstance(SQLiteDatabase mDb) {
        Intrinsics.checkNotNullParameter(mDb, "mDb");
        // Must run before the other methods have any effect, since they all read this static
        // handle.
        mDatabase = mDb;
    }

    public final void setTransactionSuccessful() {
        SQLiteDatabase database;
        if (mDatabase != null && (database = mDatabase) != null) {
            database.setTransactionSuccessful();
        }
    }

    public final int update(String table, ContentValues contentValues, String selection, String[] selectionArgs) {
        int rows = 0;
        Intrinsics.checkNotNullParameter(table, "table");
        Intrinsics.checkNotNullParameter(contentValues, "values");
        // Unlike delete's whereClause, selection is checked as non-null here.
        Intrinsics.checkNotNullParameter(selection, "selection");
        try {
            SQLiteDatabase database = mDatabase;
            if (database != null) {
                rows = database.update(table, contentValues, selection, selectionArgs);
            }
        } catch (Throwable throwable) {
            SMTLogger.INSTANCE.printStackTrace(throwable);
            SMTLogger.INSTANCE.e(this.TAG, "AppInbox Database Error, unable to update - " + throwable);
        }
        // As with delete, 0 covers both no matching rows and a logged failure.
        return rows;
    }
}
