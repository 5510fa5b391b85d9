/*
 * Shared helpers for the app inbox, reached through one instance. They render HTML text for the
 * running Android version and turn UTC date strings into epoch milliseconds and relative wording.
 * They also map status strings to the integer status values. Inbox settings live in one static
 * field that starts as a default object; saveInboxSettings replaces it and persists only the base
 * URL, so getInboxSettings returns that default until a save happens in this process.
 */
package com.pritanor.android.smartechappinbox.utility;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import com.pritanor.android.inbox.SMTAppInboxData;
import com.pritanor.android.logger.SMTLogger;
import com.pritanor.android.preference.SMTPreferenceHelper;
import com.pritanor.android.utility.SMTCommonUtility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class SMTInboxUtility {

    public static final SMTInboxUtility INSTANCE = new SMTInboxUtility();
    private SMTInboxUtility() {}

    private static final String TAG = SMTInboxUtility.class.getSimpleName();

    private static SMTAppInboxData smtAppInboxData = new SMTAppInboxData();

    @SuppressWarnings("deprecation")
    public final Spanned parseHtml(String htmlString) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // FROM_HTML_MODE_LEGACY is zero, so the combined flags behave as compact mode.
            return Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY | Html.FROM_HTML_MODE_COMPACT);

        } else {

            return Html.fromHtml(htmlString);
        }
    }

    /**
     * Null, blank or unparsable input yields 0; nothing is thrown to the caller. The text is read
     * as UTC whatever the device zone, and parse reads from the start, so trailing text after the
     * seconds is ignored.
     */
    public final long convertStringDateToTimeStamp$SmartechAppInbox_prodRelease(String inputDateString) {
        long timeStamp = 0;
        try {
            if (inputDateString != null) {
                try {
                    if (!StringsKt.isBlank(inputDateString)) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date parsedDate = simpleDateFormat.parse(inputDateString);
                        timeStamp = parsedDate != null ? parsedDate.getTime() : 0;
                    }
                } catch (Throwable error) {
                    SMTLogger.INSTANCE.printStackTrace(error);
                }
            }
        } catch (Throwable error) {
            SMTLogger.INSTANCE.printStackTrace(error);
        }
        return timeStamp;
    }

    public final String getFormattedTimeDifference(String inputDateString) {
        // A failed parse gives 0, so the wording is then measured from the epoch start rather than
        // reported as an error.
        long convertedInputTime = convertStringDateToTimeStamp$SmartechAppInbox_prodRelease(inputDateString);
        return SMTCommonUtility.INSTANCE.getDifferenceInWords(convertedInputTime,System.currentTimeMillis());
    }

    public final SMTAppInboxData getInboxSettings() {
        return smtAppInboxData;
    }

    public final void saveInboxSettings(Context context, SMTAppInboxData smtAppInboxData) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(smtAppInboxData, "smtAppInboxData");

        // Replaces the process-wide settings, which are kept only in memory; just the base URL
        // below survives a restart.
        SMTInboxUtility.smtAppInboxData = smtAppInboxData;

        SMTPreferenceHelper sharedPreference = SMTPreferenceHelper.Companion.getAppPreferenceInstance(context, null);
        String inboxBaseUrl = smtAppInboxData.getBase_url();
        sharedPreference.setString("smt_app_inbox_base_url", inboxBaseUrl);
    }

    /**
     * Matching is exact and case-sensitive; "dismissed" maps to DELETED, "clicked" to READ, and
     * any unknown text falls back to DELIVERED.
     */
    public final int getIntInboxStatusFromString(String statusStr){
        Intrinsics.checkNotNullParameter(statusStr, "status");
        SMTInboxMessageStatus status;
        switch (statusStr) {
            case "delivered":
                status = SMTInboxMessageStatus.DELIVERED;
                break;
            case "viewed":
                status = SMTInboxMessageStatus.VIEWED;
                break;
            case "dismissed":
                status = SMTInboxMessageStatus.DELETED;
                break;
            case "clicked":
                status = SMTInboxMessageStatus.READ;
                break;
            default:
                status = SMTInboxMessageStatus.DELIVERED;
                break;
        }
        return status.getValue();
    }

}
