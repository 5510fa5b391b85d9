/*
 * Opens the app inbox SQLite database once per process and keeps the helper, the open database and
 * the inbox table in static fields shared by every caller. getInstance builds the helper under a
 * class lock, opens a writable database into mDb, builds the inbox table over the wrapper and
 * points the wrapper at mDb. onCreate and onUpgrade, which SQLiteOpenHelper calls while that
 * database is being opened, first give the wrapper the database they receive, then create or
 * upgrade the table. close clears the singleton and the shared handle, so the next getInstance
 * rebuilds everything.
 */
package com.pritanor.android.smartechappinbox.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pritanor.android.logger.SMTLogger;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

public final class SMTAppInboxDatabase extends SQLiteOpenHelper {

    private static volatile SMTAppInboxDatabase INSTANCE;
    /**
     * Held weakly so the singleton does not keep the context alive; onCreate and onUpgrade return
     * early once it has been collected.
     */
    private final WeakReference<Context> context;
    private static volatile SQLiteDatabase mDb;
    private static SMTAppInboxTable mSMTAppInboxTable;


    public static final Companion Companion = new Companion();

    private SMTAppInboxDatabase(WeakReference<Context> context) {
        // Raising DATABASE_VERSION makes the next open call onUpgrade with the stored and the new
        // version.
        super(context.get(), SMTAppInboxDatabaseConstants.DATABASE_NAME, null, SMTAppInboxDatabaseConstants.DATABASE_VERSION);
        this.context = context;
    }

    public final SMTAppInboxTable getInboxTable() {
        // Set by onCreate or initTables; asking before either has run throws instead of returning
        // null, so the final return is never reached.
        SMTAppInboxTable inboxTable = mSMTAppInboxTable;
        if (inboxTable != null) {
            return inboxTable;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mSMTAppInboxTable");
        return null;
    }

    public void close() {
        // Clearing INSTANCE means the next getInstance builds a new helper and reopens the
        // database instead of returning this closed one.
        INSTANCE = null;
        SQLiteDatabase database = mDb;
        if (database != null) {
            database.close();
        }
        mDb = null;
    }

    public void onCreate(SQLiteDatabase database) {
        try {
            if (database == null) {
                return;
            }
            Context context = this.context.get();
            if (context == null) {
                return;
            }
            SMTAppInboxDatabaseWrapper wrapper = SMTAppInboxDatabaseWrapper.Companion.getInstance(context);
            // The wrapper gets this database directly because mDb is not yet assigned while
            // getWritableDatabase is still running this callback.
            wrapper.setDatabaseInstance(database);
            mSMTAppInboxTable = new SMTAppInboxTable(wrapper);
            mSMTAppInboxTable.createTable();
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }

    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        try {
            if (database == null) {
                return;
            }
            Context context = this.context.get();
            if (context == null) {
                return;
            }
            SMTAppInboxDatabaseWrapper.Companion.getInstance(context).setDatabaseInstance(database);
            // Replaces mSMTAppInboxTable with a new table over the wrapper before the upgrade runs
            // on it.
            Companion.initTables(context);
            SMTAppInboxTable inboxTable = mSMTAppInboxTable;
            if (inboxTable == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mSMTAppInboxTable");
            }
            inboxTable.upgradeTable(oldVersion, newVersion);
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        private final SMTAppInboxDatabase buildInstance(Context context) {
            // Order matters: opening first lets onCreate or onUpgrade run and sets mDb, then the
            // table is built, then the wrapper is pointed at mDb. The open step swallows its own
            // errors and leaves mDb null, so checkNotNull below throws when opening failed.
            SMTAppInboxDatabase smtDatabase = new SMTAppInboxDatabase(new WeakReference<>(context));
            initializeIfRequiredAndGetWriteDatabase(smtDatabase);
            initTables(context);
            SMTAppInboxDatabaseWrapper wrapper = SMTAppInboxDatabaseWrapper.Companion.getInstance(context);
            SQLiteDatabase database = SMTAppInboxDatabase.mDb;
            Intrinsics.checkNotNull(database);
            wrapper.setDatabaseInstance(database);
            return smtDatabase;
        }

        private final void initializeIfRequiredAndGetWriteDatabase(SMTAppInboxDatabase smtDatabase) {
            try {
                // Opens only when no handle is held or the held one has been closed; an open
                // handle is reused.
                if (SMTAppInboxDatabase.mDb == null) {
                    SMTAppInboxDatabase.mDb = smtDatabase.getWritableDatabase();
                }
                SQLiteDatabase database = SMTAppInboxDatabase.mDb;
                if (database != null && !database.isOpen()) {
                    SMTAppInboxDatabase.mDb = smtDatabase.getWritableDatabase();
                }
            } catch (Throwable e) {
                SMTLogger.INSTANCE.printStackTrace(e);
            }
        }

        /**
         * Overwrites any table object built earlier, such as the one from onCreate.
         */
        private final void initTables(Context context) {
            try {
                SMTAppInboxDatabaseWrapper wrapper = SMTAppInboxDatabaseWrapper.Companion.getInstance(context);
                SQLiteDatabase database = SMTAppInboxDatabase.mDb;
                if (database != null) {
                    wrapper.setDatabaseInstance(database);
                }
                SMTAppInboxDatabase.mSMTAppInboxTable = new SMTAppInboxTable(wrapper);
            } catch (Throwable e) {
                SMTLogger.INSTANCE.printStackTrace(e);
            }
        }

        public final SMTAppInboxDatabase getInstance(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            SMTAppInboxDatabase smtDatabase = SMTAppInboxDatabase.INSTANCE;
            if (smtDatabase == null) {
                // Double-checked locking: the volatile read above skips the lock once built, and
                // this second read stops two threads from both building an instance.
                synchronized (SMTAppInboxDatabase.class) {
                    smtDatabase = SMTAppInboxDatabase.INSTANCE;
                    if (smtDatabase == null) {
                        smtDatabase = Companion.buildInstance(context);
                        SMTAppInboxDatabase.INSTANCE = smtDatabase;
                    }
                }
            }
            return smtDatabase;
        }
    }
}
