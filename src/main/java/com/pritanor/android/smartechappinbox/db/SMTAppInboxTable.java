/*
 * Keeps app inbox messages in a single SQLite table, "appInbox", through a wrapper that supplies
 * the database and runs insert, update and delete. Rows are matched by tr_id together with
 * userIdentity. The status column holds one of the status strings, and the publishedDate and ttl
 * text columns are compared with the current UTC time to decide which rows are visible. Inserts
 * normalise the published date and status. Reads filter by message type, parse each stored payload
 * JSON and overlay the stored status and identity on it. Most methods catch Throwable, log it and
 * return a default such as 0, null, false or an empty list, so callers never see a database
 * exception.
 */
package com.pritanor.android.smartechappinbox.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.pritanor.android.logger.SMTLogger;
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData;
import com.pritanor.android.smartechappinbox.network.model.SMTInboxResponse;
import com.pritanor.android.smartechappinbox.network.model.SMTPayload;
import com.pritanor.android.smartechappinbox.network.parser.SMTInboxMessageParser;
import com.pritanor.android.smartechappinbox.utility.SMTInboxMessageStatus;
import com.pritanor.android.smartechappinbox.utility.SMTInboxMessageType;
import com.pritanor.android.smartechappinbox.utility.SMTInboxUtility;

import java.util.TimeZone;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

/**
 * The base class calls createTable and upgradeTable, which this class overrides for the appInbox
 * schema.
 */
public final class SMTAppInboxTable extends SMTAppInboxDBTable {

    /**
     * These are the exact strings stored in the status column, and the read queries match them.
     */
    public static final String STATUS_CLICKED = "clicked";
    public static final String STATUS_DELIVERED = "delivered";
    public static final String STATUS_DISMISSED = "dismissed";
    public static final String STATUS_SENT = "sent";
    public static final String STATUS_VIEWED = "viewed";
    /**
     * Source of the SQLiteDatabase for queries and compiled statements, and the route for insert,
     * update and delete; getDatabase can return null, and each direct caller here checks for that.
     */
    private final SMTAppInboxDatabaseWrapper wrapper;
    private final String TAG = "SMTAppInboxTable";
    /**
     * Column names are used both in the CREATE statement and in every query, so renaming one
     * changes new tables but leaves existing tables as they are unless upgradeTable rebuilds them.
     */
    private final String KEY_TR_ID = "tr_id";
    private final String KEY_STATUS = "status";
    private final String KEY_PUBLISHED_DATE = "publishedDate";
    private final String KEY_TIMESTAMP = "timestamp";
    private final String KEY_PAYLOAD = "payload";
    private final String KEY_CATEGORY_NAME = "categoryName";
    private final String KEY_TTL = "ttl";
    private final String KEY_USER_IDENTITY = "userIdentity";
    private final String mTableName = "appInbox";

    public SMTAppInboxTable(SMTAppInboxDatabaseWrapper smtAppInboxDatabaseWrapper) {
        super(smtAppInboxDatabaseWrapper);
        // The super constructor has already received the wrapper before this check throws on null.
        Intrinsics.checkNotNullParameter
        (smtAppInboxDatabaseWrapper, "wrapper");
        this.wrapper = smtAppInboxDatabaseWrapper;
    }

    /**
     * Removes the whole table and its rows; does nothing when no database is open, and logs
     * failures instead of rethrowing. Only upgradeTable calls it, right before createTable.
     */
    private final void dropInboxTable() {
        try {
            String dropSql = "DROP TABLE IF EXISTS " + this.mTableName;
            SQLiteStatement statement = null;
            SQLiteDatabase database = this.wrapper.getDatabase();
            if (database != null) {
                statement = database.compileStatement(dropSql);
            }
            if (statement != null) {
                statement.execute();
            }
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }

    /**
     * Builds "CREATE TABLE IF NOT EXISTS appInbox ( tr_id TEXT , userIdentity TEXT , status TEXT
     * NOT NULL, publishedDate TEXT , timestamp LONG , payload TEXT NOT NULL, categoryName TEXT,
     * ttl TEXT  ) " and compiles it; returns null when there is no database or compiling fails. No
     * key or unique constraint is declared, so the same tr_id can be stored more than once.
     */
    private final SQLiteStatement getAppInboxTableCreateStatement() {
        SMTLogger.INSTANCE.i(this.TAG, "getAppInboxTableCreateStatement()");
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ");
            sb.append(this.mTableName);
            sb.append(" ( ");
            sb.append(this.KEY_TR_ID);
            sb.append(" ");
            sb.append("TEXT");
            sb.append(" , ");
            sb.append(this.KEY_USER_IDENTITY);
            sb.append(" ");
            sb.append("TEXT");
            sb.append(" , ");
            sb.append(this.KEY_STATUS);
            sb.append(" ");
            // NOT NULL on status and payload means SQLite rejects a row in which either is null.
            sb.append("TEXT NOT NULL");
            sb.append(", ");
            sb.append(this.KEY_PUBLISHED_DATE);
            sb.append(" ");
            sb.append("TEXT");
            sb.append(" , ");
            sb.append(this.KEY_TIMESTAMP);
            sb.append(" ");
            sb.append("LONG");
            sb.append(" , ");
            sb.append(this.KEY_PAYLOAD);
            sb.append(" ");
            sb.append("TEXT NOT NULL");
            sb.append(", ");
            sb.append(this.KEY_CATEGORY_NAME);
            sb.append(" TEXT, ");
            sb.append(this.KEY_TTL);
            sb.append(" TEXT  ) ");
            String createSql = sb.toString();
            SQLiteDatabase database = this.wrapper.getDatabase();
            if (database != null) {
                return database.compileStatement(createSql);
            }
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
        return null;
    }

    /**
     * Quoting 'T' makes it a literal separator, giving for example "2024-05-01T13:45:00", in ASCII
     * digits whatever the device's locale. SQLite's DATETIME() accepts this form, so it can be
     * compared with the stored ttl and publishedDate.
     */
    private final String getCurrentUTCDateTime() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("yyyy-MM-dd");
            sb.append("'T'");
            sb.append("HH:mm:ss");
            DateFormat simpleDateFormat = new SimpleDateFormat(sb.toString(), Locale.US);
            // UTC is set so the string lines up with SQLite's DATETIME values and with stored
            // dates written in the same zone.
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return simpleDateFormat.format(new Date());
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
            return "";
        }
    }

    /**
     * Returns an open cursor that the caller must close, or null without a database. The identity
     * is bound as the single ? argument, while the time string is inlined. Every branch keeps only
     * rows whose ttl is later than now and whose publishedDate is not after now, newest first. At
     * 2024-05-01T13:45:00, a row with ttl 2024-05-01T12:00:00 or publishedDate 2024-05-02T00:00:00
     * is left out. A null ttl makes DATETIME yield NULL, so that row never matches. ORDER BY rides
     * inside the selection because query places it after WHERE.
     */
    private final Cursor getInboxMessageQuery(int messageType, String identity) {
        String currentUTCDateTime = getCurrentUTCDateTime();
        // Inbox view: everything except dismissed rows, so read and unread messages both appear.
        if (messageType == SMTInboxMessageType.INBOX_MESSAGE.getValue())
        {
            SQLiteDatabase database = this.wrapper.getDatabase();
            String tableName = this.mTableName;
            StringBuilder sb = new StringBuilder();
            sb.append(' ');
            sb.append(this.KEY_USER_IDENTITY);
            sb.append(" = ? AND ");
            sb.append(this.KEY_STATUS);
            sb.append(" IS NOT '");
            sb.append(STATUS_DISMISSED);
            sb.append("' AND DATETIME(");
            sb.append(this.KEY_TTL);
            sb.append(") > DATETIME('");
            sb.append(currentUTCDateTime);
            sb.append("') AND DATETIME(");
            sb.append(this.KEY_PUBLISHED_DATE);
            sb.append(") <= DATETIME('");
            sb.append(currentUTCDateTime);
            sb.append("') ORDER BY ");
            sb.append(this.KEY_PUBLISHED_DATE);
            sb.append(" DESC ");
            String selection = sb.toString();
            return database == null ? null : database.query(tableName, null, selection, new String[]{identity}, null, null, null);
        }
        else if (messageType == SMTInboxMessageType.READ_MESSAGE.getValue())
        {
            SQLiteDatabase database = this.wrapper.getDatabase();
            String tableName = this.mTableName;
            StringBuilder sb = new StringBuilder();
            sb.append(' ');
            sb.append(this.KEY_USER_IDENTITY);
            sb.append(" = ? AND ");
            sb.append(this.KEY_STATUS);
            sb.append(" IN ( '");
            sb.append(STATUS_CLICKED);
            sb.append("', '");
            sb.append(STATUS_VIEWED);
            sb.append("') AND DATETIME(");
            sb.append(this.KEY_TTL);
            sb.append(") > DATETIME('");
            sb.append(currentUTCDateTime);
            sb.append("') AND DATETIME(");
            sb.append(this.KEY_PUBLISHED_DATE);
            sb.append(") <= DATETIME('");
            sb.append(currentUTCDateTime);
            sb.append("') ORDER BY ");
            sb.append(this.KEY_PUBLISHED_DATE);
            sb.append(" DESC ");
            String selection = sb.toString();
            return database == null ? null : database.query(tableName, null, selection, new String[]{identity}, null, null, null);
        }
        else if (messageType == SMTInboxMessageType.UNREAD_MESSAGE.getValue())
        {
            SQLiteDatabase database = this.wrapper.getDatabase();
            String tableName = this.mTableName;
            StringBuilder sb = new StringBuilder();
            sb.append(' ');
            sb.append(this.KEY_USER_IDENTITY);
            sb.append(" = ? AND ");
            sb.append(this.KEY_STATUS);
            sb.append(" NOT IN ( '");
            sb.append(STATUS_CLICKED);
            sb.append("', '");
            sb.append(STATUS_DISMISSED);
            sb.append("', '");
            sb.append(STATUS_VIEWED);
            sb.append("' ) AND DATETIME(");
            sb.append(this.KEY_TTL);
            sb.append(") > DATETIME('");
            sb.append(currentUTCDateTime);
            sb.append("') AND DATETIME(");
            sb.append(this.KEY_PUBLISHED_DATE);
            sb.append(") <= DATETIME('");
            sb.append(currentUTCDateTime);
            sb.append("') ORDER BY ");
            sb.append(this.KEY_PUBLISHED_DATE);
            sb.append(" DESC ");
            String selection = sb.toString();
            return database == null ? null : database.query(tableName, null, selection, new String[]{identity}, null, null, null);
        }
        else if (messageType == SMTInboxMessageType.ALL_MESSAGE.getValue())
        {
            SQLiteDatabase database = this.wrapper.getDatabase();
            String tableName = this.mTableName;
            StringBuilder sb = new StringBuilder();
            sb.append(' ');
            sb.append(this.KEY_USER_IDENTITY);
            sb.append(" = ? AND DATETIME(");
            sb.append(this.KEY_TTL);
            sb.append(") > DATETIME('");
            sb.append(currentUTCDateTime);
            sb.append("') AND DATETIME(");
            sb.append(this.KEY_PUBLISHED_DATE);
            sb.append(") <= DATETIME('");
            sb.append(currentUTCDateTime);
            sb.append("') ORDER BY ");
            sb.append(this.KEY_PUBLISHED_DATE);
            sb.append(" DESC ");
            String selection = sb.toString();
            return database == null ? null : database.query(tableName, null, selection, new String[]{identity}, null, null, null);
        } else {
            SQLiteDatabase database = this.wrapper.getDatabase();
            String tableName = this.mTableName;
            StringBuilder sb = new StringBuilder();
            sb.append(' ');
            sb.append(this.KEY_USER_IDENTITY);
            sb.append(" = ? AND DATETIME(");
            sb.append(this.KEY_TTL);
            sb.append(") > DATETIME('");
            sb.append(currentUTCDateTime);
            sb.append("') AND DATETIME(");
            sb.append(this.KEY_PUBLISHED_DATE);
            sb.append(") <= DATETIME('");
            sb.append(currentUTCDateTime);
            sb.append("') ORDER BY ");
            sb.append(this.KEY_PUBLISHED_DATE);
            sb.append(" DESC ");
            String selection = sb.toString();
            return database == null ? null : database.query(tableName, null, selection, new String[]{identity}, null, null, null);
        }
    }

    /**
     * Maps a numeric status code to the stored string: DELETED to "dismissed", READ to "clicked",
     * VIEWED to "viewed", and DELIVERED or any unknown code to "delivered".
     */
    private final String getInboxStatus(int status) {
        return status == SMTInboxMessageStatus.DELETED.getValue() ? STATUS_DISMISSED : status == SMTInboxMessageStatus.READ.getValue() ? STATUS_CLICKED : status == SMTInboxMessageStatus.VIEWED.getValue() ? STATUS_VIEWED : status == SMTInboxMessageStatus.DELIVERED.getValue() ? STATUS_DELIVERED : STATUS_DELIVERED;
    }


    /**
     * Marks expired rows as dismissed and returns how many changed, or 0 on failure. Here ttl is
     * compared as plain text rather than through DATETIME. For strings in the yyyy-MM-ddTHH:mm:ss
     * form, text order equals time order: "2024-04-30T23:59:59" < "2024-05-01T13:45:00", so that
     * row is dismissed. Rows already dismissed are excluded, so the count covers only newly
     * expired ones, and a null ttl never matches.
     */
    public final int checkNotificationTTL() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(this.KEY_STATUS, STATUS_DISMISSED);
        String selection = this.KEY_TTL + " < ? AND " + this.KEY_STATUS + " != ?";
        String currentUTCDateTime = getCurrentUTCDateTime();
        int count = 0;
        try {
            String[] selectionArgs = {currentUTCDateTime, STATUS_DISMISSED};
            count = this.wrapper.update(this.mTableName, contentValues, selection, selectionArgs);
            SMTLogger.INSTANCE.i(this.TAG, "checkNotificationTTL() count " + count);
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
        return count;
    }


    /**
     * Deletes every row but keeps the table and its schema.
     */
    public final void clearInboxTable$SmartechAppInbox_prodRelease() {
        try {
            int delete = this.wrapper.delete(this.mTableName, null, null);
            SMTLogger.INSTANCE.i(this.TAG, "clearInboxTable() result " + delete);
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }

    /**
     * Safe to call repeatedly because of IF NOT EXISTS; silently does nothing when the statement
     * could not be built.
     */
    @Override
    public void createTable() {
        try {
            SQLiteStatement appInboxTableCreateStatement = getAppInboxTableCreateStatement();
            if (appInboxTableCreateStatement != null) {
                appInboxTableCreateStatement.execute();
            }
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }


    /**
     * Removes rows by age using a text comparison against a date with no time part. For days = 30
     * on 2024-05-01, the cutoff is "2024-04-01". "2024-03-31T23:00:00" sorts below it and is
     * deleted. "2024-04-01T10:00:00" sorts above it, being longer with the same prefix, and is
     * kept. So rows from the cutoff day itself survive.
     */
    public final void deleteOldRecords(int days) {
        // The date modifier is bound as an argument so that SQLite evaluates Date() itself
        String selection = this.KEY_PUBLISHED_DATE + " <= Date('now', ?)";
        try {
            int delete = this.wrapper.delete(this.mTableName, selection, new String[]{"-" + days + " day"});
            SMTLogger.INSTANCE.i(this.TAG, "deleteOldRecords() result " + delete);
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }


    /**
     * Returns one parsed message per row matched by getInboxMessageQuery, in its newest-first
     * order. Status and identity come from the columns, not the payload, because status changes
     * are written only to the status column. If any row fails, the loop stops and the rows
     * gathered so far are returned. The finally block closes the cursor in every case. An empty
     * list means no rows, no database or a failure on the first row.
     */
    public final ArrayList<SMTInboxMessageData> getAllInboxMessages$SmartechAppInbox_prodRelease(int messageType, String identity) {
        Intrinsics.checkNotNullParameter
        (identity, "identity");
        ArrayList<SMTInboxMessageData> arrayList = new ArrayList<>();
        Cursor inboxMessageQuery = getInboxMessageQuery(messageType, identity);
        if (inboxMessageQuery != null) {
            try
            {
                if (inboxMessageQuery.moveToFirst()) {
                    do {
                        String payload =
                                inboxMessageQuery.getString(inboxMessageQuery.getColumnIndex(this.KEY_PAYLOAD));
                        SMTInboxMessageData messageData =
                                new SMTInboxMessageParser().parseInboxMessageJson$SmartechAppInbox_prodRelease
                                        (payload);
                        messageData.getSmtPayload().setStatus
                                (inboxMessageQuery.getString(inboxMessageQuery.getColumnIndex
                                        (this.KEY_STATUS)));
                        messageData.setIdentity
                                (inboxMessageQuery.getString(inboxMessageQuery.getColumnIndex
                                        (this.KEY_USER_IDENTITY)));
                        arrayList.add(messageData);
                    }
                    while (inboxMessageQuery.moveToNext());
                }
            } catch (Throwable e) {
                SMTLogger.INSTANCE.printStackTrace(e);
            } finally {
                inboxMessageQuery.close();
            }
        }
        return arrayList;
    }


    /**
     * Reads only the first row matching both tr_id and identity, even if duplicates exist. Returns
     * null when nothing matches or there is no database, and the overlays below are skipped if
     * parsing yields null. On failure the cursor is closed in the catch and whatever was already
     * built is returned.
     */
    public final SMTInboxMessageData getInboxMessageByIdAndIdentity$SmartechAppInbox_prodRelease(String trId, String identity) {
        Intrinsics.checkNotNullParameter
                (trId, "trId");
        Intrinsics.checkNotNullParameter
        (identity, "identity");
        Cursor cursor = null;
        // Holds whatever was read before a failure, so a partial result is still returned
        SMTInboxMessageData inboxMessageData = null;
        try {
            SQLiteDatabase database = this.wrapper.getDatabase();
            cursor = database == null ? null : database.query(this.mTableName, null, " " + this.KEY_TR_ID + " = ? AND " + this.KEY_USER_IDENTITY + " = ? ", new String[]{trId, identity}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    inboxMessageData = new SMTInboxMessageData();
                    String payload = cursor.getString(cursor.getColumnIndex(this.KEY_PAYLOAD));
                    inboxMessageData = new SMTInboxMessageParser().parseInboxMessageJson$SmartechAppInbox_prodRelease(payload);
                    SMTPayload smtPayload = inboxMessageData == null ? null : inboxMessageData.getSmtPayload();
                    if (smtPayload != null) {
                        smtPayload.setStatus(cursor.getString(cursor.getColumnIndex(this.KEY_STATUS)));
                    }
                    if (inboxMessageData != null) {
                        inboxMessageData.setIdentity(cursor.getString(cursor.getColumnIndex(this.KEY_USER_IDENTITY)));
                    }
                }
                cursor.close();
            }
            return inboxMessageData;
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
            if (cursor != null) {
                cursor.close();
            }
            return inboxMessageData;
        }
    }


    /**
     * Uses the same filter as getAllInboxMessages, so for the same type and identity it matches
     * that list's size, barring rows that fail to parse there. Returns 0 without a database or on
     * failure, and closes the cursor before returning.
     */
    public final int getInboxMessageCount$SmartechAppInbox_prodRelease(int messageType, String identity) {
        Intrinsics.checkNotNullParameter
        (identity, "identity");
        Cursor inboxMessageQuery = getInboxMessageQuery(messageType, identity);
        if (inboxMessageQuery != null) {
            try {
                return inboxMessageQuery.getCount();
            } catch (Throwable e) {
                SMTLogger.INSTANCE.printStackTrace(e);
            } finally {
                inboxMessageQuery.close();
            }
        }
        return 0;
    }

    /**
     * Writes one new row per call without checking for an existing tr_id. Failures, including a
     * null status or payload rejected by the schema, are logged and swallowed.
     */
    public final void insertAppInboxMessage$SmartechAppInbox_prodRelease(SMTInboxResponse.InboxResponse inboxResponse) {
        Intrinsics.checkNotNullParameter
        (inboxResponse, "item");
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(this.KEY_TR_ID, inboxResponse.getTrid());
            contentValues.put(this.KEY_USER_IDENTITY, inboxResponse.getIdentity());
            contentValues.put(this.KEY_PAYLOAD, inboxResponse.getPayload());
            try {
                SMTInboxUtility utility = SMTInboxUtility.INSTANCE;
                // publishedDate is chosen in order: a scheduled date that converts to a positive
                // timestamp, else a published date that does, else the current UTC time. If the
                // conversion throws, the current time is used as well.
                if (utility.convertStringDateToTimeStamp$SmartechAppInbox_prodRelease(inboxResponse.getScheduledDate()) > 0) {
                    contentValues.put(this.KEY_PUBLISHED_DATE, inboxResponse.getScheduledDate());
                } else {
                    if (utility.convertStringDateToTimeStamp$SmartechAppInbox_prodRelease(inboxResponse.getPublishedDate()) > 0) {
                        contentValues.put(this.KEY_PUBLISHED_DATE, inboxResponse.getPublishedDate());
                    } else {
                        contentValues.put(this.KEY_PUBLISHED_DATE, getCurrentUTCDateTime());
                    }
                }
            } catch (Throwable e) {
                contentValues.put(this.KEY_PUBLISHED_DATE, getCurrentUTCDateTime());
                SMTLogger.INSTANCE.printStackTrace(e);
            }
            contentValues.put(this.KEY_TIMESTAMP, Long.valueOf(inboxResponse.getTimeStamp()));
            // A server status of "sent" is recorded as "delivered"; any other status is stored as
            // received, and getInboxMessageQuery treats it as unread unless it is clicked, viewed
            // or dismissed.
            if (Intrinsics.areEqual(inboxResponse.getStatus(), STATUS_SENT)) {
                contentValues.put(this.KEY_STATUS, STATUS_DELIVERED);
            } else {
                contentValues.put(this.KEY_STATUS, inboxResponse.getStatus());
            }
            contentValues.put(this.KEY_CATEGORY_NAME, inboxResponse.getCategoryName());
            contentValues.put(this.KEY_TTL, inboxResponse.getTtl());
            this.wrapper.insert(this.mTableName, null, contentValues);
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }

    
    /**
     * The columnName becomes the column identifier in the UPDATE, so it must name one of this
     * table's columns or the update fails and is only logged. Every row matching the tr_id and
     * identity pair is changed.
     */
    public final void updateInboxMessageById$SmartechAppInbox_prodRelease(String trid, String columnName, String columnValue, String identity) {
        Intrinsics.checkNotNullParameter
                (trid, "trid");
        Intrinsics.checkNotNullParameter
                (columnName, "columnName");
        Intrinsics.checkNotNullParameter
                (columnValue, "columnValue");
        Intrinsics.checkNotNullParameter
        (identity, "identity");
        ContentValues contentValues = new ContentValues();
        contentValues.put(columnName, columnValue);
        String selection = " " + this.KEY_TR_ID + " = ? AND " + this.KEY_USER_IDENTITY + " = ? ";
        try {
            int update = this.wrapper.update(this.mTableName, contentValues, selection, new String[]{trid, identity});
            SMTLogger.INSTANCE.i(this.TAG, "updateInboxMessageById() result " + update);
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }

    
    /**
     * Replaces only the payload JSON; status, dates and ttl stay as stored, so a status change
     * made locally survives a payload refresh.
     */
    public final void updateInboxMessagePayload(SMTInboxResponse.InboxResponse inboxResponse, String identity) {
        Intrinsics.checkNotNullParameter
        (inboxResponse, "inboxMessage");
        Intrinsics.checkNotNullParameter
        (identity, "identity");
        try {
            // Logs the full payload text at the internal level.
            SMTLogger.INSTANCE.internal(this.TAG, inboxResponse.getTrid() + " updated payload " + inboxResponse.getPayload());
            ContentValues contentValues = new ContentValues();
            contentValues.put(this.KEY_PAYLOAD, inboxResponse.getPayload());
            String selection = " " + this.KEY_TR_ID + " = ? AND " + this.KEY_USER_IDENTITY + " = ? ";
            int update = this.wrapper.update(this.mTableName, contentValues, selection, new String[]{inboxResponse.getTrid(), identity});
            SMTLogger.INSTANCE.i(this.TAG, "updateInboxMessagePayload() result " + update);
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }

    
    /**
     * Returns true when at least one row for the tr_id and identity changed; false when none
     * matched or the update failed. For example, the READ code is stored as "clicked", which the
     * read view then picks up.
     */
    public final boolean updateInboxMessageStatus$SmartechAppInbox_prodRelease(String trId, int status, String identity) {
        Intrinsics.checkNotNullParameter
                (trId, "trId");
        Intrinsics.checkNotNullParameter
        (identity, "identity");
        String inboxStatus = getInboxStatus(status);
        ContentValues contentValues = new ContentValues();
        contentValues.put(this.KEY_STATUS, inboxStatus);
        String selection = " " + this.KEY_TR_ID + " = ? AND " + this.KEY_USER_IDENTITY + " = ? ";
        int count = 0;
        try {
            count = this.wrapper.update(this.mTableName, contentValues, selection, new String[]{trId, identity});
            SMTLogger.INSTANCE.i(this.TAG, "updateInboxMessageStatus() count " + count);
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
        return count > 0;
    }

    /**
     * A database older than version 3 is dropped and recreated, losing every stored message. From
     * version 3 upward the existing table is left unchanged.
     */
    @Override
    public void upgradeTable(int oldVersion, int newVersion) {
        SMTLogger.INSTANCE.internal(this.TAG, "SMTAppInbox database upgradeTable oldVersion- " + oldVersion + " & newVersion- " + newVersion);
        if (oldVersion < 3) {
            dropInboxTable();
            createTable();
        }
    }

}
