/*
 * Gives the rest of the inbox code one entry point to the inbox table. The first getInstance call,
 * under a class lock, opens the shared database through SMTAppInboxDatabase and keeps it in a
 * static field; every later call returns the same service. The table methods read that field,
 * fetch the inbox table and forward to it, falling back to -1, 0, false, null or an empty list
 * when no database is held. The message list and count are scoped to the current Smartech user
 * identity, while lookups and updates by id take the identity from the caller.
 */
package com.pritanor.android.smartechappinbox.db;

import android.content.Context;

import com.pritanor.android.Smartech;
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData;
import com.pritanor.android.smartechappinbox.network.model.SMTInboxResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class SMTAppInboxDatabaseService {
    private static volatile SMTAppInboxDatabaseService INSTANCE;
    private final WeakReference<Context> context;
    /**
     * Static and set only while the first instance is built; if the context was already collected
     * then, it stays null and every table method takes its fallback.
     */
    private static SMTAppInboxDatabase mSMTDatabase;


    public static final Companion Companion = new Companion();

    /**
     * Static shortcut to Companion.getInstance for Java callers.
     */
    public static final SMTAppInboxDatabaseService getInstance(WeakReference<Context> weakReference) {
        return Companion.getInstance(weakReference);
    }

    private SMTAppInboxDatabaseService(WeakReference<Context> context) {
        this.context = context;
    }

    public final int checkNotificationTTL() {
        SMTAppInboxDatabase smtDatabase = mSMTDatabase;
        if (smtDatabase != null) {
            // getInboxTable throws rather than returning null when the table was never set up, so
            // this null check does not cover that case.
            SMTAppInboxTable inboxTable = smtDatabase.getInboxTable();
            if (inboxTable != null) {
                return inboxTable.checkNotificationTTL();
            }
        }
        return -1;
    }

    public final void clearInboxTable() {
        SMTAppInboxDatabase smtDatabase = mSMTDatabase;
        if (smtDatabase != null) {
            SMTAppInboxTable inboxTable = smtDatabase.getInboxTable();
            if (inboxTable != null) {
                inboxTable.clearInboxTable$SmartechAppInbox_prodRelease();
            }
        }
    }

    public final void deleteOldRecords(int value) {
        SMTAppInboxDatabase smtDatabase = mSMTDatabase;
        if (smtDatabase != null) {
            SMTAppInboxTable inboxTable = smtDatabase.getInboxTable();
            if (inboxTable != null) {
                inboxTable.deleteOldRecords(value);
            }
        }
    }

    public final ArrayList<SMTInboxMessageData> getAllInboxMessages(int type) {
        SMTAppInboxDatabase smtDatabase = mSMTDatabase;
        if (smtDatabase != null) {
            SMTAppInboxTable inboxTable = smtDatabase.getInboxTable();
            if (inboxTable != null) {
                // The user identity is looked up on each call, so a change of user changes which
                // messages come back without rebuilding this service.
                ArrayList<SMTInboxMessageData> arrayList = inboxTable.getAllInboxMessages$SmartechAppInbox_prodRelease(type, Smartech.Companion.getInstance(this.context).getUserIdentity());
                if (arrayList != null) {
                    return arrayList;
                }
            }
        }
        // Callers get a new empty list rather than null when no database is held or the table
        // returns null.
        return new ArrayList<>();
    }

    public final WeakReference<Context> getContext() {
        return this.context;
    }

    public final SMTInboxMessageData getInboxMessageByIdAndIdentity(String trid, String identity) {
        Intrinsics.checkNotNullParameter(trid, "trid");
        Intrinsics.checkNotNullParameter(identity, "identity");
        SMTAppInboxDatabase smtDatabase = mSMTDatabase;
        if (smtDatabase == null) {
            return null;
        }
        SMTAppInboxTable inboxTable = smtDatabase.getInboxTable();
        if (inboxTable == null) {
            return null;
        }
        // Null when no database is held; otherwise whatever the table finds for this id and
        // identity.
        return inboxTable.getInboxMessageByIdAndIdentity$SmartechAppInbox_prodRelease(trid, identity);
    }

    public final int getInboxMessageCount$SmartechAppInbox_prodRelease(int type) {
        SMTAppInboxDatabase smtDatabase = mSMTDatabase;
        if (smtDatabase == null) {
            return 0;
        }
        SMTAppInboxTable inboxTable = smtDatabase.getInboxTable();
        if (inboxTable == null) {
            return 0;
        }
        // Returns 0 when no database is held, so callers cannot tell that case from an empty
        // inbox.
        return inboxTable.getInboxMessageCount$SmartechAppInbox_prodRelease(type, Smartech.Companion.getInstance(this.context).getUserIdentity());
    }

    public final void storeInboxNotification(SMTInboxResponse.InboxResponse inboxResponse) {
        Intrinsics.checkNotNullParameter(inboxResponse, "item");
        SMTAppInboxDatabase smtDatabase = mSMTDatabase;
        if (smtDatabase != null) {
            SMTAppInboxTable inboxTable = smtDatabase.getInboxTable();
            if (inboxTable != null) {
                inboxTable.insertAppInboxMessage$SmartechAppInbox_prodRelease(inboxResponse);
            }
        }
    }

    public final void updateInboxMessagePayload$SmartechAppInbox_prodRelease(SMTInboxResponse.InboxResponse inboxResponse, String identity) {
        Intrinsics.checkNotNullParameter(inboxResponse, "inboxResponse");
        Intrinsics.checkNotNullParameter(identity, "identity");
        SMTAppInboxDatabase smtDatabase = mSMTDatabase;
        if (smtDatabase != null) {
            SMTAppInboxTable inboxTable = smtDatabase.getInboxTable();
            if (inboxTable != null) {
                inboxTable.updateInboxMessagePayload(inboxResponse, identity);
            }
        }
    }

    public final boolean updateInboxMessageStatus(String trid, int status, String identity) {
        Intrinsics.checkNotNullParameter(trid, "trid");
        Intrinsics.checkNotNullParameter(identity, "identity");
        SMTAppInboxDatabase smtDatabase = mSMTDatabase;
        if (smtDatabase == null) {
            return false;
        }
        SMTAppInboxTable inboxTable = smtDatabase.getInboxTable();
        if (inboxTable == null) {
            return false;
        }
        // Returns false without reaching the table when no database is held; otherwise the table's
        // own result.
        return inboxTable.updateInboxMessageStatus$SmartechAppInbox_prodRelease(trid, status, identity);
    }

    public static final class Companion {
        private Companion() {
        }

        private final SMTAppInboxDatabaseService buildInstance(WeakReference<Context> weakReference) {
            Context context = weakReference.get();
            if (context != null) {
                // Skipped when the context has already been collected, leaving mSMTDatabase null
                // for the life of the process.
                SMTAppInboxDatabaseService.mSMTDatabase = SMTAppInboxDatabase.Companion.getInstance(context);
            }
            // The service keeps the weak reference itself, so later user identity lookups use this
            // same context.
            return new SMTAppInboxDatabaseService(weakReference);
        }

        /**
         * A later call with a different context still gets the first instance, which keeps the
         * first context.
         */
        public final SMTAppInboxDatabaseService getInstance(WeakReference<Context> weakReference) {
            Intrinsics.checkNotNullParameter(weakReference, "context");
            SMTAppInboxDatabaseService service = SMTAppInboxDatabaseService.INSTANCE;
            if (service == null) {
                synchronized (SMTAppInboxDatabaseService.class) {
                    service = SMTAppInboxDatabaseService.INSTANCE;
                    if (service == null) {
                        service = SMTAppInboxDatabaseService.Companion.buildInstance(weakReference);
                        SMTAppInboxDatabaseService.INSTANCE = service;
                    }
                }
            }
            return service;
        }
    }
}
