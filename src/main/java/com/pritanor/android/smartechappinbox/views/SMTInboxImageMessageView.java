/*
 * Extends the text row by binding an image on every setNotificationData. fetchImage tries the
 * media cache first, then the message's mMediaLocalPath, and only then downloads. A download goes
 * through SMTMediaDownloadManager, guarded by an in-progress flag on the message data. On success
 * the row rebinds, shows the file and copies it into the cache, so the next bind hits the cache.
 * Because rows are recycled, callbacks compare the original trid with the row's current message
 * before touching views.
 */
package com.pritanor.android.smartechappinbox.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.pritanor.android.logger.SMTLogger;
import com.pritanor.android.smartechappinbox.R;
import com.pritanor.android.smartechappinbox.cache.SMTMediaCache;
import com.pritanor.android.smartechappinbox.mediadownloader.SMTMediaDownloadManager;
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData;
import com.pritanor.android.utility.SMTCommonUtility;

import java.net.URL;
import java.util.Objects;

/**
 * Inbox row for a big-image message: the text row with the message's image below the title. The
 * image comes from the media cache, the downloaded file, or a download started here; the
 * placeholder and a progress bar show until then.
 */
public final class SMTInboxImageMessageView extends SMTInboxSimpleMessageView {

    private final String TAG = SMTInboxImageMessageView.class.getSimpleName();
    /**
     * Created per row from the row's context, and used both to look up the image and to store it.
     */
    private final SMTMediaCache mediaCache;

    public SMTInboxImageMessageView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.smt_inbox_image_message_layout);
        mediaCache = new SMTMediaCache(context);
    }

    /**
     * Resets to the placeholder first, so a recycled row never keeps the previous message's image
     * while this one loads.
     */
    private void fetchImage() {
        ((AppCompatImageView) mView.findViewById(R.id.iv_image_view)).setImageResource(R.drawable.ic_baseline_image_search_24);
        try {
            SMTInboxMessageData data = getMNotificationData$SmartechAppInbox_prodRelease();
            // Same key as the one the image is cached under after its download.
            String cachePath = mediaCache.getPossiblePath(new URL(data.getSmtPayload().getMediaUrl()), data.getSmtPayload().getTridOriginal() + "_");
            // The cache wins over the local path, so a row bound again after a successful download
            // reads the cached copy.
            if (mediaCache.isCached(cachePath)) {
                SMTLogger.INSTANCE.i(TAG, "setting from cache");
                setProgressBarVisible(false);
                showImage(cachePath);
            } else if (data.getMMediaLocalPath() != null && data.getMMediaLocalPath().length() > 0) {
                setProgressBarVisible(false);
                showImage(data.getMMediaLocalPath());
            } else {
                SMTLogger.INSTANCE.i(TAG, "downloading...");
                setProgressBarVisible(true);
                downloadImage();
            }
        } catch (Throwable t) {
            // A malformed media URL leaves the placeholder.
            setProgressBarVisible(false);
            SMTLogger.INSTANCE.printStackTrace(t);
        }
    }

    private void downloadImage() {
        SMTInboxMessageData data = getMNotificationData$SmartechAppInbox_prodRelease();
        // Set before the download starts, so the download code sees the message as inbox media.
        data.setMIsForInbox(true);
        // The in-progress flag lives on the message data, so binding it again starts no second download.
        if (data.getMIsDownloadInProgress()) {
            return;
        }
        data.setMIsDownloadInProgress(true);
        // The listener captures this row and can fire after the row has been rebound, which is why
        // isCurrent guards its view updates.
        new SMTMediaDownloadManager().downloadMedia(getContext(), data, new SMTMediaDownloadManager.MediaDownloadListener() {
            @Override
            public void onDownloadSuccess(SMTInboxMessageData notification) {
                // Cleared before the row check, so a message whose row has moved on can still be
                // downloaded again when it is next bound.
                notification.setMIsDownloadInProgress(false);
                // A recycled row may show another message by now.
                if (!isCurrent(notification)) {
                    return;
                }
                try {
                    // Makes the returned message, which now holds mMediaLocalPath, this row's data
                    // before the image is shown.
                    setData(notification);
                    setProgressBarVisible(false);
                    showImage(notification.getMMediaLocalPath());
                    // The key is the original trid, an underscore, then the cache's name for the
                    // URL. A malformed URL throws here after the image is already shown, so only
                    // the caching step is skipped.
                    String key = notification.getSmtPayload().getTridOriginal() + "_" + mediaCache.getNameFromUrl(new URL(notification.getSmtPayload().getMediaUrl()));
                    mediaCache.cacheFromLocalPath(notification.getMMediaLocalPath(), key);
                } catch (Throwable t) {
                    SMTLogger.INSTANCE.printStackTrace(t);
                }
            }

            @Override
            public void onDownloadFailed(SMTInboxMessageData notification) {
                notification.setMIsDownloadInProgress(false);
                // Only the current row hides its progress bar; the placeholder stays because
                // nothing was loaded.
                if (isCurrent(notification)) {
                    setProgressBarVisible(false);
                }
            }
        });
    }

    /**
     * Messages match by original trid, and Objects.equals treats two null trids as equal.
     */
    private boolean isCurrent(SMTInboxMessageData notification) {
        return Objects.equals(notification.getSmtPayload().getTridOriginal(),
                getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getTridOriginal());
    }

    /**
     * The bitmap is decoded on the calling thread.
     */
    private void showImage(String path) {
        ((AppCompatImageView) mView.findViewById(R.id.iv_image_view)).setImageBitmap(SMTCommonUtility.INSTANCE.loadImageFromLocalStorage(path));
    }

    private void setProgressBarVisible(boolean visible) {
        mView.findViewById(R.id.loadingProgressBar).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setNotificationData(SMTInboxMessageData notification) {
        // The parent stores the message and binds the text and buttons first; fetchImage then
        // reads the data the parent stored.
        super.setNotificationData(notification);
        fetchImage();
    }
}
