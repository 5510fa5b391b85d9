/*
 * Downloads the media of one inbox message on a background coroutine task and reports the outcome
 * to a listener. doInBackground resolves the weakly held Context and, if it is still alive,
 * downloadMedia chooses the image downloader for the big-image payload type or the file downloader
 * for every other type. The chosen downloader's local path and a download status are then written
 * onto the message itself. onPostExecute reads that status back from the returned message to
 * choose between the listener's success and error callbacks. The message object is changed in
 * place, so whoever holds it sees the new path and status once the task has run.
 */
package com.pritanor.android.smartechappinbox.mediadownloader;

import kotlin.Unit;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pritanor.android.logger.SMTLogger;
import com.pritanor.android.mediadownloader.SMTCoroutineAsyncTask;
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData;
import com.pritanor.android.smartechappinbox.utility.SMTInboxNotificationType;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

public final class SMTSingleMediaDownloadAsyncTask extends
        SMTCoroutineAsyncTask<Unit, Unit, SMTInboxMessageData> {

    /**
     * Held weakly so the task does not keep the Context alive; if it has been collected before the
     * background step runs, no download is attempted.
     */
    private final WeakReference<Context> context;
    private final SMTInboxMessageData notification;
    private final SMTMediaDownloadManager.AsyncDownloadListener listener;

    public SMTSingleMediaDownloadAsyncTask(@NonNull WeakReference<Context> context,
                                    @NonNull SMTInboxMessageData notification,
                                    @NonNull SMTMediaDownloadManager.AsyncDownloadListener listener) {
        super("SingleMediaDownload");
        this.context = context;
        this.notification = notification;
        this.listener = listener;
    }

    @Nullable
    @Override
    public SMTInboxMessageData doInBackground(@Nullable Unit... param) {
        // With no Context the message is returned untouched, so its status stays as it was and
        // onPostExecute reports an error unless that status was already COMPLETED.
        if (context.get() != null)
            downloadMedia(notification, context.get());
        return notification;
    }

    @Override
    public void onPostExecute(@Nullable SMTInboxMessageData result) {
        super.onPostExecute(result);
        // A null result or any status other than COMPLETED, including FAILED or the default 0,
        // goes to onDownloadError.
        if (result != null && result.getMDownloadStatus() == DownloadStatus.COMPLETED.getValue()) {
            listener.onDownloadSuccess();
        } else {
            listener.onDownloadError();
        }
    }

    private void downloadMedia(@NonNull SMTInboxMessageData inAppNotification, @NonNull Context context) {
        try {
            String localPath;
            // Big images go through the image downloader, all other media through the file downloader
            if (Intrinsics.areEqual(inAppNotification.getSmtPayload().getType(), SMTInboxNotificationType.BIG_IMAGE.getType())) {
                SMTImageDownloader imageDownloader = new SMTImageDownloader(context, inAppNotification.getSmtPayload().getMediaUrl(), inAppNotification.getSmtPayload().getType(), inAppNotification.getMIsForInbox());
                localPath = imageDownloader.download();
            } else {
                SMTFileDownloader fileDownloader = new SMTFileDownloader(context, inAppNotification.getSmtPayload().getMediaUrl(), inAppNotification.getSmtPayload().getType(), inAppNotification.getMIsForInbox());
                localPath = fileDownloader.download();
            }

            // FAILED is written first so that a null path from either downloader leaves the
            // message marked failed; only a non-null path upgrades it to COMPLETED together with
            // the path.
            inAppNotification.setMDownloadStatus(DownloadStatus.FAILED.getValue());
            if (localPath != null) {
                inAppNotification.setMMediaLocalPath(localPath);
                inAppNotification.setMDownloadStatus(DownloadStatus.COMPLETED.getValue());
            }
        } catch (Throwable exception) {
            // If a downloader throws, the status assignments above are skipped, so the message
            // keeps its earlier status and path and the exception is only logged.
            SMTLogger.INSTANCE.printStackTrace(exception);
        }
    }

    @NonNull
    public final WeakReference<Context> getContext() {
        return context;
    }

    @NonNull
    public final SMTMediaDownloadManager.AsyncDownloadListener getListener() {
        return listener;
    }

    @NonNull
    public final SMTInboxMessageData getNotification() {
        return notification;
    }
}
