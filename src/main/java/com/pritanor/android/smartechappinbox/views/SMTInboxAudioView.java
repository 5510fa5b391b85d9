/*
 * Shows one audio message in the inbox: title, optional subtitle, body, relative timestamp, a
 * play/pause button, a seek bar and elapsed and total times. Tapping play first looks in the media
 * cache for a file tied to the message's trid; with no local path it downloads the file, and with
 * one it sends start or pause commands to SMTInboxAudioPlayerService as intents carrying an
 * integer "Action". The service answers with local broadcasts whose action string is the trid, and
 * the receiver registered in playAudio turns them into button and progress updates. The receiver
 * is unregistered on pause, stop and detach, and playback is stopped when the view leaves the
 * window or the window is hidden. The mIsAudioPlaying flag becomes true only when the service
 * reports playing, and it gates pause, seek and stop.
 */
package com.pritanor.android.smartechappinbox.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pritanor.android.logger.SMTLogger;
import com.pritanor.android.smartechappinbox.R;
import com.pritanor.android.smartechappinbox.cache.SMTMediaCache;
import com.pritanor.android.smartechappinbox.helpers.SMTInboxAudioPlayerService;
import com.pritanor.android.smartechappinbox.mediadownloader.SMTMediaDownloadManager;
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData;
import com.pritanor.android.smartechappinbox.utility.SMTInboxUtility;

import java.net.URL;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Gets its message through setNotificationData, which must run before any click, because nearly
 * every method reads the data stored there.
 */
public final class SMTInboxAudioView extends SMTBaseView {

    /**
     * Inflating with this view as the root returns the root itself, so lookups through mView
     * search this view's own children.
     */
    private View mView;

    /**
     * Built after initLayout in the constructor; it maps a media URL plus a trid prefix to a file
     * path and copies finished downloads into the cache.
     */
    private SMTMediaCache mediaCache;

    private final String TAG = SMTInboxAudioView.class.getSimpleName();


    /**
     * Set to true only by setPauseButton, which runs when the service reports action 1, and
     * cleared by setPlayButton and onStopAudio.
     */
    private boolean mIsAudioPlaying = false;


    /**
     * Both its max and its progress are in milliseconds, as set by setCurrentProgress from the
     * service's broadcasts.
     */
    private SeekBar mAudioSeekBar;


    public SMTInboxAudioView(@NotNull Context context, AttributeSet attrs) {

        super(context, attrs);
        initLayout();
        mediaCache = new SMTMediaCache(context);
    }


    /**
     * Reuses an earlier download when one exists by giving the message the cached path, so
     * handleAudioPlayClick plays it instead of downloading again. A null or malformed media URL
     * throws here, the error is logged, and the local path is left as it was.
     */
    private void checkInCache() {
        try {

            String trackIdPrefix = getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getTrid() + "_";
            URL mediaURL = new URL(getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getMediaUrl());
            String possibleFilePath = mediaCache.getPossiblePath(mediaURL, trackIdPrefix);
            boolean isCached = mediaCache.isCached(possibleFilePath);
            if (isCached) {
                SMTLogger.INSTANCE.i(TAG, "setting from cache");
                getMNotificationData$SmartechAppInbox_prodRelease().setMMediaLocalPath(possibleFilePath);
            }

        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }

    /**
     * Runs right after the pause intent is sent, without waiting for the service: the receiver is
     * dropped so no more progress arrives, and the elapsed time and seek position stay where they
     * were.
     */
    private void onPauseAudio() {
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(playerServiceBroadCastReceiver);

            setPlayButton();
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }

    private void onStopAudio() {

        try {
            if (mIsAudioPlaying) {
                mIsAudioPlaying = false;
                stopPlaying();
            }
            // LocalBroadcastManager ignores unregistering a receiver that is not registered, so
            // this is harmless when nothing was playing.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(playerServiceBroadCastReceiver);
            mIsAudioPlaying = false;
            // Resets both time labels to "00:00" and sets the seek bar's progress and max to zero.
            setCurrentProgress(0, 0);
            setPlayButton();
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }


    /**
     * Registered only in playAudio, with a filter on this message's trid, so it hears only its own
     * track.
     */
    private final BroadcastReceiver playerServiceBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The equality check also drops a null intent; the trid is re-read here in case the
            // view has since been bound to another message.
            if (Objects.equals(intent != null ? intent.getAction() : null, getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getTrid())) {

                // A missing extra defaults to 0 and is treated as stop; codes other than 0 to 3
                // are ignored.
                int action = intent.getIntExtra("AudioAction", 0);

                switch (action) {
                    case 0:
                        onStopAudio();
                        break;

                    case 1:
                        setPauseButton();
                        // falls through to update the progress

                    case 3:
                        // Both values are in milliseconds and default to 0 when absent.
                        int maxDuration = intent.getIntExtra("AudioMaxDuration", 0);
                        int progressRate = intent.getIntExtra("AudioProgressRate", 0);
                        setCurrentProgress(maxDuration, progressRate);
                        break;

                    case 2:
                        String text = getContext().getString(R.string.inbox_audio_play_error);
                        showError(text);
                        setPlayButton();
                        break;
                }
            }
        }
    };

    /**
     * Inflates the layout into this view, sets it to full width and wrap-content height with
     * vertical orientation, and caches the seek bar. A failure is only logged.
     */
    private void initLayout() {
        try {
            View inflate = LayoutInflater.from(getContext()).inflate(R.layout.smt_inbox_audio_message_layout, this);
            mView = inflate;
            mAudioSeekBar = mView.findViewById(R.id.seek_bar);
            setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            setOrientation(LinearLayout.VERTICAL);
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }

    /**
     * Rebinds every field from the current payload, so a recycled row shows nothing from its
     * previous message.
     */
    private void setViewDetail() {
        AppCompatTextView titleView = mView.findViewById(R.id.tv_audio_title);
        titleView.setText(SMTInboxUtility.INSTANCE.parseHtml(getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getTitle()));

        AppCompatTextView timeTextView = mView.findViewById(R.id.tv_timestamp);
        String timeStamp = SMTInboxUtility.INSTANCE.getFormattedTimeDifference(getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getPublishedDate());
        timeTextView.setText(timeStamp);

        AppCompatTextView bodyTextView = mView.findViewById(R.id.tv_audio_content);
        bodyTextView.setText(SMTInboxUtility.INSTANCE.parseHtml(getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getBody()));

        if (getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getSubTitle().length() > 0) {
            AppCompatTextView subTitleView = mView.findViewById(R.id.tv_subtitle);
            subTitleView.setVisibility(VISIBLE);
            subTitleView.setText(SMTInboxUtility.INSTANCE.parseHtml(getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getSubTitle()));
        } else {
            // A reused row hides the previous message's subtitle.
            mView.findViewById(R.id.tv_subtitle).setVisibility(GONE);
        }


        ImageView imageView = mView.findViewById(R.id.play_pause);
        imageView.setOnClickListener((view) -> {
                    handleAudioPlayClick();
                }
        );

        setSeekBarListener();
        // The download flag is kept on the message object rather than on the view, so a row
        // rebound to a message that is still downloading shows the spinner again.
        if (getMNotificationData$SmartechAppInbox_prodRelease().getMIsDownloadInProgress()) {
            showProgressBar();
        } else hideProgressBar();
    }


    /**
     * Passes null to handleClick, where a click on the row itself passes the deeplink. The cache
     * is checked on every tap, so a file cached by another view is found before a new download
     * starts.
     */
    private void handleAudioPlayClick() {

        handleClick(null);

        checkInCache();

        String mediaPath = getMNotificationData$SmartechAppInbox_prodRelease().getMMediaLocalPath();

        if (TextUtils.isEmpty(mediaPath)) {
            downloadAudio();
        } else {
            if (mIsAudioPlaying) {
                pauseAudio();
            } else playAudio();
        }
    }


    /**
     * Action 5 asks the service to pause. Nothing is sent unless the service has already reported
     * playing.
     */
    private void pauseAudio() {
        if (mIsAudioPlaying) {
            try {
                Intent pauseIntent = new Intent(getContext(), SMTInboxAudioPlayerService.class);
                pauseIntent.putExtra("Action", 5);
                pauseIntent.putExtra("Notification", getMNotificationData$SmartechAppInbox_prodRelease());
                getContext().startService(pauseIntent);
                onPauseAudio();
            } catch (Throwable t) {
                SMTLogger.INSTANCE.printStackTrace(t);
            }
        }
    }


    /**
     * The receiver is registered before the start intent is sent so that the service's first
     * broadcast is not missed. Action 4 starts playback; the icon changes to pause only when the
     * service answers with action 1.
     */
    private void playAudio() {
        try {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(playerServiceBroadCastReceiver, new IntentFilter(getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getTrid()));

            Intent startPlayIntent = new Intent(getContext(), SMTInboxAudioPlayerService.class);

            startPlayIntent.putExtra("Notification", getMNotificationData$SmartechAppInbox_prodRelease());
            startPlayIntent.putExtra("Action", 4);
            getContext().startService(startPlayIntent);

        } catch (Throwable t) {
            SMTLogger.INSTANCE.printStackTrace(t);
        }
    }


    /**
     * Only acts while playing, so a drag made while stopped or paused sends nothing and the thumb
     * stays where it was dropped. The position is in the seek bar's millisecond units.
     */
    private void seekAudio(Integer progress) {
        if (mIsAudioPlaying) {
            try {
                Intent seekIntent = new Intent(getContext(), SMTInboxAudioPlayerService.class);
                seekIntent.putExtra("Action", 7);
                seekIntent.putExtra("Notification", getMNotificationData$SmartechAppInbox_prodRelease());
                seekIntent.putExtra("Progress", progress);
                getContext().startService(seekIntent);
            } catch (Throwable t) {
                SMTLogger.INSTANCE.printStackTrace(t);
            }
        }
    }


    /**
     * Action 6 asks the service to stop, and onStopAudio then resets the view. Nothing happens
     * unless the service has reported playing.
     */
    private void stopPlaying() {
        if (mIsAudioPlaying) {
            try {
                Intent stopIntent = new Intent(getContext(), SMTInboxAudioPlayerService.class);
                stopIntent.putExtra("Action", 6);
                stopIntent.putExtra("Notification", getMNotificationData$SmartechAppInbox_prodRelease());
                getContext().startService(stopIntent);
                onStopAudio();
            } catch (Throwable t) {
                SMTLogger.INSTANCE.printStackTrace(t);
            }
        }
    }


    /**
     * Formats a duration in milliseconds. Example: 75000 gives minutes 1 and seconds 15, so
     * "01:15"; 3723000 gives "1:02:03"; anything under one second stays "00:00".
     */
    private String formatMilliSecondsToTime(int milliseconds) {
        String timerString = "00:00";

        try {
            // The modulo wraps the hour count, so 25 hours (90000000 ms) shows as "1:00:00".
            int hours = (int) TimeUnit.MILLISECONDS.toHours(milliseconds) % 24;
            int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(milliseconds) % 60;
            int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(milliseconds) % 60;

            if (hours > 0) {
                timerString = String.format("%d:%02d:%02d", hours, minutes, seconds);
            } else if (minutes > 0) {
                timerString = String.format("%02d:%02d", minutes, seconds);
            } else if (seconds > 0) {
                timerString = String.format("00:%02d", seconds);
            }
        } catch (Throwable t) {
            SMTLogger.INSTANCE.printStackTrace(t);
        }

        return timerString;
    }

    /**
     * An empty media URL shows an error instead of downloading. Otherwise the spinner replaces the
     * button until the download ends.
     */
    private void downloadAudio() {
        if (TextUtils.isEmpty(getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getMediaUrl())) {
            SMTLogger.INSTANCE.i(TAG, "Couldn't download due to an error in media file");
            hideProgressBar();
            String text = getContext().getString(R.string.inbox_error_in_media_url);
            showError(text);
        } else {
            SMTLogger.INSTANCE.i(TAG, "downloading...");
            showProgressBar();
            download();
        }

    }

    /**
     * The spinner and the play button swap places, so only one of them is shown at a time.
     */
    private void hideProgressBar() {
        mView.findViewById(R.id.loadingProgressBar).setVisibility(GONE);
        mView.findViewById(R.id.play_pause).setVisibility(VISIBLE);
    }

    private void showProgressBar() {
        mView.findViewById(R.id.loadingProgressBar).setVisibility(VISIBLE);
        mView.findViewById(R.id.play_pause).setVisibility(GONE);
    }


    /**
     * Starts a single download per message object. If the message's flag already says a download
     * is running, this call only shows the spinner.
     */
    private void download() {

        // Marks the message as an inbox download before it is handed to the download manager.
        getMNotificationData$SmartechAppInbox_prodRelease().setMIsForInbox(true);

        if (!getMNotificationData$SmartechAppInbox_prodRelease().getMIsDownloadInProgress()) {

            getMNotificationData$SmartechAppInbox_prodRelease().setMIsDownloadInProgress(true);

            SMTMediaDownloadManager downloadManager = new SMTMediaDownloadManager();
            downloadManager.downloadMedia(getContext(), getMNotificationData$SmartechAppInbox_prodRelease(), (new SMTMediaDownloadManager.MediaDownloadListener() {

                @Override
                public void onDownloadSuccess(SMTInboxMessageData notification) {
                    Intrinsics.checkNotNullParameter(notification, "notification");
                    // Cleared on the downloaded message itself, whichever message this view shows.
                    notification.setMIsDownloadInProgress(false);
                    try {
                        SMTInboxMessageData data = notification;
                        // The row may have been rebound while the download ran, so the view adopts
                        // the result only when its trids match.
                        if (Intrinsics.areEqual(data.getSmtPayload().getTrid(), getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getTrid())) {
                            getMNotificationData$SmartechAppInbox_prodRelease().setMIsDownloadInProgress(false);
                            hideProgressBar();
                            // Storing the downloaded message first means the local path read below
                            // for caching is the downloaded one.
                            setMNotificationData$SmartechAppInbox_prodRelease(data);
                            // Plays automatically only when the view is still shown and attached;
                            // otherwise the file is still cached.
                            if (isShown() && isAttachedToWindow()) {
                                playAudio();
                            } else {
                                SMTLogger.INSTANCE.e(TAG, "view isn't in focus so ignoring playback isShown " + isShown() + " is attached " + isAttachedToWindow());
                            }
                            StringBuilder localCacheKey = (new StringBuilder())
                                    .append(getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getTrid())
                                    .append('_')
                                    .append(mediaCache.getNameFromUrl(new URL(getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getMediaUrl())));
                            mediaCache.cacheFromLocalPath(getMNotificationData$SmartechAppInbox_prodRelease().getMMediaLocalPath(), localCacheKey.toString());
                        }
                    } catch (Throwable e) {
                        SMTLogger.INSTANCE.printStackTrace(e);
                    }
                }

                @Override
                public void onDownloadFailed(SMTInboxMessageData notification) {
                    Intrinsics.checkNotNullParameter(notification, "notification");
                    // A failed download clears the flag and shows the button again, so the next
                    // tap retries; no error message is shown.
                    notification.setMIsDownloadInProgress(false);
                    if (Intrinsics.areEqual(notification.getSmtPayload().getTrid(), getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getTrid())) {
                        hideProgressBar();
                        getMNotificationData$SmartechAppInbox_prodRelease().setMIsDownloadInProgress(false);
                        hideProgressBar();
                    }
                }
            }));
        } else {
            showProgressBar();
        }

    }


    /**
     * Runs when the service reports playing, which is what lets pause, seek and stop send their
     * intents.
     */
    private void setPauseButton() {
        mIsAudioPlaying = true;
        ImageView imageButton = mView.findViewById(R.id.play_pause);
        imageButton.setImageResource(R.drawable.ic_inbox_pause_black_24dp);

    }

    private void setPlayButton() {
        mIsAudioPlaying = false;
        ImageView imageButton = mView.findViewById(R.id.play_pause);
        imageButton.setImageResource(R.drawable.ic_inbox_play_arrow_black_24dp);
    }

    /**
     * A tap anywhere on the row passes the payload's deeplink to handleClick; the play button has
     * its own listener.
     */
    private void setLayoutAction() {
        mView.setOnClickListener(view -> {
            String deeplink = getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getDeeplink();
            handleClick(deeplink);
        });
    }


    /**
     * Only the end of a drag acts. Progress changes made by setCurrentProgress do not send seek
     * requests.
     */
    private void setSeekBarListener() {

        mAudioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Integer progress = seekBar != null ? Integer.valueOf(seekBar.getProgress()) : null;
                seekAudio(progress);

            }
        });
    }

    private void setCurrentProgress(int maxDuration, int progressRate) {

        // From API 26, setProgress can animate the change; older versions set the position at
        // once.
        if (Build.VERSION.SDK_INT >= 26) {
            TextView tv = mView.findViewById(R.id.played_time);
            tv.setText(formatMilliSecondsToTime(progressRate));

            TextView tv2 = mView.findViewById(R.id.audio_total_time);
            tv2.setText(formatMilliSecondsToTime(maxDuration));
            if (mAudioSeekBar != null) {
                mAudioSeekBar.setProgress(progressRate, true);
            }
        } else {
            TextView tv = mView.findViewById(R.id.played_time);
            tv.setText(formatMilliSecondsToTime(progressRate));

            TextView tv2 = mView.findViewById(R.id.audio_total_time);
            tv2.setText(formatMilliSecondsToTime(maxDuration));
            if (mAudioSeekBar != null) {
                mAudioSeekBar.setProgress(progressRate);

            }
        }

        if (mAudioSeekBar != null) {
            // The max is updated after the progress on every broadcast.
            mAudioSeekBar.setMax(maxDuration);
        }
    }


    @Override
    public void setNotificationData(@NotNull SMTInboxMessageData notification) {
        Intrinsics.checkNotNullParameter(notification, "notification");
        setData(notification);
        setViewDetail();
        setLayoutAction();
        setBackgroundShape();
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters first so that no broadcast reaches a detached view. stopPlaying then sends a
        // stop only if the service had reported playing.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(playerServiceBroadCastReceiver);
        stopPlaying();
    }

    /**
     * Stops playback once the window is no longer visible.
     */
    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // INVISIBLE and GONE both count as hidden.
        if (visibility != VISIBLE) {
            stopPlaying();
        }
    }
}
