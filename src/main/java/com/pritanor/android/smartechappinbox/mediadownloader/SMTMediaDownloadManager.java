/*
 * Chooses the download path from the payload's type string. Carousel types run
 * CarouselDownloadTask, which fetches every item's image and updates the message in place. All
 * other types go to SMTSingleMediaDownloadAsyncTask, whose success and error callbacks are
 * translated into MediaDownloadListener calls carrying the same message object. An exception while
 * starting either task reports failure at once, on the calling thread.
 */
package com.pritanor.android.smartechappinbox.mediadownloader;

import android.content.Context;

import com.pritanor.android.logger.SMTLogger;
import com.pritanor.android.mediadownloader.SMTCoroutineAsyncTask;
import com.pritanor.android.smartechappinbox.network.model.SMTCarousel;
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData;
import com.pritanor.android.smartechappinbox.utility.SMTInboxNotificationType;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

/**
 * Downloads a message's media off the main thread and reports to the listener on the main thread:
 * the mediaUrl of a single-media message, or the imgUrl of every carousel item.
 */
public final class SMTMediaDownloadManager {

    /**
     * Both callbacks receive the message object itself, so callers can read its local paths and
     * statuses from it.
     */
    public interface MediaDownloadListener {
        void onDownloadSuccess(SMTInboxMessageData notification);

        void onDownloadFailed(SMTInboxMessageData notification);
    }

    /**
     * Carries no data. The anonymous adapter in downloadMedia captures the notification and
     * forwards each outcome to MediaDownloadListener.
     */
    public interface AsyncDownloadListener {
        void onDownloadSuccess();

        void onDownloadError();
    }

    public final void downloadMedia(Context context, SMTInboxMessageData notification, MediaDownloadListener listener) {
        // These checks throw before the try, so a null argument propagates to the caller instead
        // of reaching the listener.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(notification, "notification");
        Intrinsics.checkNotNullParameter(listener, "listener");
        try {
            String type = notification.getSmtPayload().getType();
            // areEqual tolerates a null type, which then falls through to the single-media branch.
            if (Intrinsics.areEqual(type, SMTInboxNotificationType.CAROUSEL_LANDSCAPE.getType())
                    || Intrinsics.areEqual(type, SMTInboxNotificationType.CAROUSEL_PORTRAIT.getType())) {
                // The carousel task holds the context strongly, while the single-media task gets
                // it through a WeakReference.
                new CarouselDownloadTask(context, notification, listener).execute();
            } else {
                new SMTSingleMediaDownloadAsyncTask(new WeakReference<>(context), notification, new AsyncDownloadListener() {
                    @Override
                    public void onDownloadSuccess() {
                        listener.onDownloadSuccess(notification);
                    }

                    @Override
                    public void onDownloadError() {
                        listener.onDownloadFailed(notification);
                    }
                }).execute();
            }
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
            // This failure is reported synchronously, before downloadMedia returns, unlike the
            // task callbacks.
            listener.onDownloadFailed(notification);
        }
    }

    /**
     * Sets each item's local path and download status. The message counts as downloaded when every
     * item is.
     */
    private static final class CarouselDownloadTask extends SMTCoroutineAsyncTask<Unit, Unit, SMTInboxMessageData> {
        private final Context context;
        private final SMTInboxMessageData notification;
        private final MediaDownloadListener listener;

        CarouselDownloadTask(Context context, SMTInboxMessageData notification, MediaDownloadListener listener) {
            super("CarouselMediaDownload");
            this.context = context;
            this.notification = notification;
            this.listener = listener;
        }

        @Override
        public SMTInboxMessageData doInBackground(Unit... params) {
            // The status starts as completed and drops to failed on the first bad item, but the
            // loop keeps going so every other item is still fetched. For example, three items
            // where the second fails give item statuses 1, 2, 1 and message status 2.
            int status = DownloadStatus.COMPLETED.getValue();
            // An empty carousel leaves the status at 1, so a message with no items counts as
            // downloaded.
            for (SMTCarousel item : notification.getSmtPayload().getCarousel()) {
                // Items download one after another on the task's thread. Each one passes the image
                // check, so a non-image answer counts as a failed item.
                String path = new SMTImageDownloader(context, item.getImgUrl(), notification.getSmtPayload().getType(), notification.getMIsForInbox()).download();
                if (path != null) {
                    item.setMMediaLocalPath(path);
                    item.setMDownloadStatus(DownloadStatus.COMPLETED.getValue());
                } else {
                    // A failed item keeps whatever local path it had before; only its status
                    // changes.
                    item.setMDownloadStatus(DownloadStatus.FAILED.getValue());
                    status = DownloadStatus.FAILED.getValue();
                }
            }
            // Written on the background thread onto the same object the caller passed in.
            notification.setMDownloadStatus(status);
            return notification;
        }

        @Override
        public void onPostExecute(SMTInboxMessageData result) {
            super.onPostExecute(result);
            // Only the message-level status decides the callback. A partly downloaded carousel
            // reports failure even though its good items already have paths.
            if (result.getMDownloadStatus() == DownloadStatus.COMPLETED.getValue()) {
                listener.onDownloadSuccess(result);
            } else {
                listener.onDownloadFailed(result);
            }
        }
    }
}
