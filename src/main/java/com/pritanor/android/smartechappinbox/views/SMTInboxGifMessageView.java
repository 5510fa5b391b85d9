/*
 * Shows one GIF inbox message as a row with a title, timestamp, body, optional subtitle, a still
 * preview frame and a play icon that runs the animation on demand. setNotificationData binds the
 * text, sets the click handlers and calls fetchGif. fetchGif stops any earlier animation, and
 * checkInCache then picks where the GIF bytes come from: the media cache, the message's local
 * file, or a new download through SMTMediaDownloadManager. A GifRetriever decodes the frames and
 * hands them to a callback, which posts them to the main thread through showGifImage.
 * mGifImageRetriever is the shared playback state, and each path that stops an animation also sets
 * it to null.
 */
package com.pritanor.android.smartechappinbox.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.pritanor.android.logger.SMTLogger;
import com.pritanor.android.smartechappinbox.R;
import com.pritanor.android.smartechappinbox.cache.SMTMediaCache;
import com.pritanor.android.smartechappinbox.mediadownloader.SMTDownloaderUtility;
import com.pritanor.android.smartechappinbox.mediadownloader.SMTMediaDownloadManager;
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData;
import com.pritanor.android.smartechappinbox.utility.SMTInboxUtility;
import com.pritanor.android.smartechappinbox.views.gif.GifRetriever;
import com.pritanor.android.utility.SMTCommonUtility;

import java.net.URL;
import java.util.Objects;

public final class SMTInboxGifMessageView extends SMTBaseView {

    private final String TAG = SMTInboxGifMessageView.class.getSimpleName();

    private View imageInboxView;
    /**
     * Frame shown again when the user stops playback. It starts as the placeholder drawable and is
     * replaced by the first frame decoded during a preview load.
     */
    private Bitmap mCurrentBitmapFrame;
    /**
     * Retriever that is decoding right now. It is null when no preview or playback is running.
     */
    private GifRetriever mGifImageRetriever;
    private SMTMediaCache mediaCache;
    /**
     * Bound to the main looper, so showGifImage can change views from any thread the frame
     * callback runs on.
     */
    private final Handler mMainUiHandler;
    private AppCompatImageView gifImageView;

    /**
     * initLayout has to run before anything that calls findViewById, because it inflates the child
     * views into this layout.
     */
    public SMTInboxGifMessageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initLayout();

        mCurrentBitmapFrame = SMTCommonUtility.INSTANCE.getBitmapFromResId(context, R.drawable.ic_baseline_image_search_24);
        mMainUiHandler = new Handler(Looper.getMainLooper());
        mediaCache = new SMTMediaCache(context);
    }

    /**
     * Chooses the GIF source. A cache hit decodes the cached file; a message with no local path
     * starts a download; any other message decodes its local file. Any exception, such as a
     * malformed media URL, is logged and the placeholder stays on screen.
     */
    private void checkInCache(){


        try{
            // Cache entries are keyed by the message's original trid plus "_". getPossiblePath
            // combines this prefix with the media URL.
            String key = getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getTridOriginal() + "_";
            URL url = new URL(getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getMediaUrl());
            String cachePath = mediaCache.getPossiblePath(url,key);
            //is it in cache
            if (mediaCache.isCached(cachePath)){
                SMTLogger.INSTANCE.i(TAG,"setting from cache");
                hideProgressBar();
                fetchGifFrameAndDisplay(cachePath,true);
            } else {

                // A null or empty local path means the file was never downloaded. Both branches
                // show a one-frame preview (isOnLoad true).
                if (getMNotificationData$SmartechAppInbox_prodRelease().getMMediaLocalPath() == null || getMNotificationData$SmartechAppInbox_prodRelease().getMMediaLocalPath().length() == 0) {
                    SMTLogger.INSTANCE.i(TAG,"downloading...");
                    showProgressBar();
                    downloadGif();
                } else {
                    SMTLogger.INSTANCE.i(TAG,"else part");
                    hideProgressBar();
                    fetchGifFrameAndDisplay(null,true);
                }
            }
        }catch (Throwable th){
            SMTLogger.INSTANCE.printStackTrace(th);
        }
    }

    /**
     * The in-progress flag sits on the message object, so a view rebound to the same message does
     * not start a second download.
     */
    private void downloadGif(){
        getMNotificationData$SmartechAppInbox_prodRelease().setMIsForInbox(true);
        if (!getMNotificationData$SmartechAppInbox_prodRelease().getMIsDownloadInProgress()) {
            getMNotificationData$SmartechAppInbox_prodRelease().setMIsDownloadInProgress(true);
            new SMTMediaDownloadManager().downloadMedia(getContext(), getMNotificationData$SmartechAppInbox_prodRelease(), new SMTMediaDownloadManager.MediaDownloadListener() {
                @Override
                public void onDownloadFailed(SMTInboxMessageData notification) {
                    try {
                        // Cleared on the downloaded message itself, so it can be tried again even
                        // when this view shows another message by now.
                        notification.setMIsDownloadInProgress(false);
                        // Callbacks can arrive after the view has been rebound, so the trid check
                        // makes sure only the message still shown updates this view.
                        if (Objects.equals(notification.getSmtPayload().getTridOriginal(),
                                getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getTridOriginal())) {
                            // The bound data can be a different object with the same trid, so its
                            // flag is cleared as well.
                            getMNotificationData$SmartechAppInbox_prodRelease().setMIsDownloadInProgress(false);
                            hideProgressBar();
                            // Adopts the callback's message before decoding, so processGifImage
                            // reads the local path held by that object. Any decode failure is
                            // caught and logged below.
                            setData(notification);

                            processGifImage();
                        }
                    } catch (final Throwable e) {
                        SMTLogger.INSTANCE.printStackTrace(e);
                    }
                }

                @Override
                public void onDownloadSuccess(SMTInboxMessageData notification) {
                    try {
                        if (Objects.equals(notification.getSmtPayload().getTridOriginal(),
                                getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getTridOriginal())) {
                            getMNotificationData$SmartechAppInbox_prodRelease().setMIsDownloadInProgress(false);
                            hideProgressBar();
                            setData(notification);

                            // The preview is shown first, and only then is the downloaded file
                            // copied into the cache. The key is the same trid prefix used in
                            // checkInCache plus the name taken from the media URL.
                            processGifImage();
                            //cache
                            String key = getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getTridOriginal() + "_";
                            key += mediaCache.getNameFromUrl(new URL(getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getMediaUrl()));
                            mediaCache.cacheFromLocalPath(getMNotificationData$SmartechAppInbox_prodRelease().getMMediaLocalPath(),key);
                        }
                    } catch (final Throwable e) {
                        SMTLogger.INSTANCE.printStackTrace(e);
                    }
                }
            });
        }
    }

    /**
     * The placeholder replaces the old message's image right away, with the play icon hidden until
     * a preview frame is ready.
     */
    private void fetchGif() {
        try {
            SMTCommonUtility commonUtils = SMTCommonUtility.INSTANCE;
            // A reused view stops the previous message's animation first.
            if (mGifImageRetriever != null) mGifImageRetriever.stopAnimation();
            mGifImageRetriever = null;
            showGifImage(commonUtils.getBitmapFromResId(getContext(), R.drawable.ic_baseline_image_search_24), false);
            checkInCache();
        } catch (final Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }

    /**
     * With isOnLoad true, only the first frame is shown: it is saved as mCurrentBitmapFrame, the
     * animation stops and the play icon appears. With isOnLoad false, each frame is shown with the
     * icon hidden until the last frame. For example, with 10 frames, index 9 stops playback and
     * shows the icon again. A null cachePath reads from the message's local path.
     */
    private void fetchGifFrameAndDisplay(String cachePath,boolean isOnLoad) {

        try {
            mGifImageRetriever = new GifRetriever();
            mGifImageRetriever.setOnFrameAvailable(bitmap -> {
                if (bitmap != null) {
                    boolean showPlayIcon = true;

                    // stop on the last frame, or right after the first frame when only loading a preview
                    if ((mGifImageRetriever != null && mGifImageRetriever.getCurrentFrameIndex() == mGifImageRetriever.getFrameCount() - 1) || isOnLoad) {
                        if(mGifImageRetriever!=null)mGifImageRetriever.stopAnimation();
                        mGifImageRetriever = null;
                    } else {
                        showPlayIcon = false;
                    }
                    if (isOnLoad) {
                        // Only a preview load saves its frame, so stopping playback goes back to
                        // the first frame and not to the frame where it stopped.
                        mCurrentBitmapFrame = bitmap;
                    }
                    showGifImage(bitmap, showPlayIcon);
                }
            });

            if (cachePath == null) {
                if (mGifImageRetriever != null)
                    mGifImageRetriever.setBytes(SMTDownloaderUtility.INSTANCE.getGifBytes(getMNotificationData$SmartechAppInbox_prodRelease().getMMediaLocalPath()));

            } else {
                if (mGifImageRetriever != null)
                    mGifImageRetriever.setBytes(SMTDownloaderUtility.INSTANCE.getGifBytes(cachePath));
            }
            // Set up and animation are all inside the try block, so unreadable bytes are logged
            // and the current image stays.
            if(mGifImageRetriever!=null)mGifImageRetriever.startAnimation();
        } catch (final Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }

    /**
     * Reports the tap through handleClick with no deeplink, then switches playback. A running
     * animation is stopped and the saved still frame is restored. Otherwise a full playback
     * starts.
     */
    private void handleGifPlayIconClick() {
        String cachePath = null;
        try {
            handleClick(null);
            //already running so stop
            if(mGifImageRetriever!=null && mGifImageRetriever.isAnimating()) {
                showGifImage(mCurrentBitmapFrame, true);
                if (mGifImageRetriever != null) mGifImageRetriever.stopAnimation();
                mGifImageRetriever = null;
                toggleGifPlayIcon(true);
            }else {
                //check in cache.
                String key = getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getTridOriginal() + "_";
                URL url = new URL(getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getMediaUrl());
                String tempCachePath = mediaCache.getPossiblePath(url, key);
                // On a cache miss, cachePath stays null and playback reads the message's local
                // file.
                if (mediaCache.isCached(tempCachePath)) {
                    cachePath = tempCachePath;
                }
                toggleGifPlayIcon(false);
                fetchGifFrameAndDisplay(cachePath, false);
            }
        } catch (final Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }

    private void hideProgressBar() {
        ((ProgressBar) imageInboxView.findViewById(R.id.loadingProgressBar)).setVisibility(View.GONE);
    }

    /**
     * Because inflate is given this view as its root, the layout is attached here and the view
     * returned is this view, so imageInboxView is the whole row.
     */
    private void initLayout() {
        try {
            imageInboxView = LayoutInflater.from(getContext())
                    .inflate(R.layout.smt_inbox_gif_message_layout, this);

            setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            setOrientation(LinearLayout.VERTICAL);
            View findViewById = findViewById(R.id.iv_gif_image_view);
            this.gifImageView = (AppCompatImageView)findViewById;
        } catch (final Throwable th) {
            SMTLogger.INSTANCE.printStackTrace(th);
        }
    }

    /**
     * Decodes only a one-frame preview from the message's local path; full playback starts from
     * the play icon.
     */
    private void processGifImage() {
        fetchGifFrameAndDisplay(null,true);
    }

    /**
     * A tap anywhere on the row passes the message's deeplink to handleClick, while the play icon
     * has its own listener. Both listeners are set again on every bind, so they always read the
     * current message.
     */
    private void setLayoutAction() {
        imageInboxView.setOnClickListener(view -> {
            handleClick(getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getDeeplink());
                });
        ((AppCompatImageView) findViewById(R.id.iv_gif_play_icon)).setOnClickListener(view -> {
            handleGifPlayIconClick();
                });
    }

    private void setViewDetail() {
        ((AppCompatTextView) imageInboxView.findViewById(R.id.tv_gif_title)).setText(SMTInboxUtility.INSTANCE.parseHtml(getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getTitle()));
        ((AppCompatTextView) imageInboxView.findViewById(R.id.tv_timestamp)).setText(SMTInboxUtility.INSTANCE.getFormattedTimeDifference(getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getPublishedDate()));

        ((AppCompatTextView) imageInboxView.findViewById(R.id.tv_gif_message)).setText(SMTInboxUtility.INSTANCE.parseHtml(getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getBody()));

        // The subtitle is shown only when it is not empty.
        if (getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getSubTitle().length() > 0) {
                ((AppCompatTextView) imageInboxView.findViewById(R.id.tv_subtitle)).setVisibility(View.VISIBLE);
                ((AppCompatTextView) imageInboxView.findViewById(R.id.tv_subtitle)).setText(SMTInboxUtility.INSTANCE.parseHtml(getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getSubTitle()));

        } else {
            // A reused view hides the previous message's subtitle.
            imageInboxView.findViewById(R.id.tv_subtitle).setVisibility(View.GONE);
        }
    }

    /**
     * Both the image and the icon change inside one posted task, so they update together on the
     * main thread.
     */
    private void showGifImage(final Bitmap bitmap, final boolean showPlayIcon) {
        mMainUiHandler.post(() -> {

                    gifImageView.setImageBitmap(bitmap);
                    toggleGifPlayIcon(showPlayIcon);
        });
    }

    private void showProgressBar() {
        ((ProgressBar) imageInboxView.findViewById(R.id.loadingProgressBar)).setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE, unlike GONE, keeps the icon's space in the layout while it is hidden.
     */
    private void toggleGifPlayIcon(final boolean mShow) {
        if (mShow) {
            (findViewById(R.id.iv_gif_play_icon)).setVisibility(View.VISIBLE);
        } else (findViewById(R.id.iv_gif_play_icon)).setVisibility(View.INVISIBLE);
    }
    /**
     * setData has to come first, because every later step reads the bound message. fetchGif comes
     * last, after the text and click handlers are in place.
     */
    @Override
    public void setNotificationData(final SMTInboxMessageData notificationData) {

        setData(notificationData);
        setViewDetail();
        setLayoutAction();
        setBackgroundShape();
        fetchGif();

    }
}
