/*
 * Renders an inbox carousel message in one of two layouts inflated into this view: a portrait
 * layout that shows two carousel items side by side and pages by two, or a landscape layout that
 * shows one item and pages by one. setNotificationData drives each bind. It resets the index,
 * inflates the layout chosen by the message type, fills texts and arrow handlers, then calls
 * fetchImage. fetchImage puts placeholder bitmaps in the image slots, and checkInCache then loads
 * images from the media cache or from already downloaded files, or starts a download whose
 * callback copies the files into the cache and redraws. isPortrait and mCurrentIndex are shared by
 * all the helpers.
 */
package com.pritanor.android.smartechappinbox.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.pritanor.android.logger.SMTLogger;
import com.pritanor.android.smartechappinbox.R;
import com.pritanor.android.smartechappinbox.cache.SMTMediaCache;
import com.pritanor.android.smartechappinbox.mediadownloader.SMTMediaDownloadManager;
import com.pritanor.android.smartechappinbox.network.model.SMTCarousel;
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData;
import com.pritanor.android.smartechappinbox.utility.SMTInboxNotificationType;
import com.pritanor.android.smartechappinbox.utility.SMTInboxUtility;
import com.pritanor.android.utility.SMTCommonUtility;

import java.net.MalformedURLException;
import java.net.URL;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class SMTInboxCarouselView extends SMTBaseView {
    private final String TAG = SMTInboxCarouselView.class.getSimpleName();
    /**
     * Both are set from LayoutInflater.inflate with this view as root, which attaches the layout
     * and returns the root, so each refers to this view itself; only the layout matching
     * isPortrait holds the ids the helpers look up.
     */
    private View landscapeView, portraitView;
    /**
     * Created once per view; every image path in this class is resolved through it, keyed by the
     * message's tridOriginal followed by an underscore.
     */
    private SMTMediaCache mediaCache;
    /**
     * Chooses which layout's ids the image, progress-bar and click helpers use;
     * setNotificationData sets it before inflating, so the helpers look in the layout just
     * inflated.
     */
    private boolean isPortrait = false;
    /**
     * In landscape, the index of the one item shown; in portrait, the index of the left item, with
     * the right item at the next index or wrapped to 0. Reset to 0 on every bind.
     */
    private int mCurrentIndex = 0;

    /**
     * Inflates nothing itself; the view shows content only after setNotificationData.
     */
    public SMTInboxCarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mediaCache = new SMTMediaCache(context);
    }

    /**
     * Placeholders are drawn first (isLocal false). The cache and local-file branches of
     * checkInCache overwrite them at once, while in the download branch they stay until the
     * callback redraws. Errors are logged, not thrown.
     */
    private void fetchImage() {
        try {
            Pair<SMTCarousel, SMTCarousel> items = getCarouselItems(getMNotificationData$SmartechAppInbox_prodRelease());
            if (items != null) setBitmapImage(false, items.getFirst(), items.getSecond());

            // items may be null here, for example on an empty carousel; checkInCache then fails
            // inside its own try and logs it.
            checkInCache(items);
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }

    /**
     * True only if every carousel item already has a non-empty local media path; a single empty
     * path means a download is still needed. An empty carousel gives true.
     */
    private boolean hasDownloadedImages() {
        for (SMTCarousel item : getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getCarousel()) {
            if (item.getMMediaLocalPath().length() == 0) return false;
        }
        return true;
    }

    /**
     * Starts a download only if the message's in-progress flag is clear. The flag lives on the
     * message data, so binding the same message object again while a download runs does not start
     * a second one.
     */
    private void downloadImage() {
        getMNotificationData$SmartechAppInbox_prodRelease().setMIsForInbox(true);
        if (!getMNotificationData$SmartechAppInbox_prodRelease().getMIsDownloadInProgress()) {
            getMNotificationData$SmartechAppInbox_prodRelease().setMIsDownloadInProgress(true);
            SMTMediaDownloadManager mediaDownloadManager = new SMTMediaDownloadManager();
            // A callback may arrive after this view has been bound to another message, so each one
            // compares the trid with the message currently shown before touching the UI.
            mediaDownloadManager.downloadMedia(getContext(), getMNotificationData$SmartechAppInbox_prodRelease(), new SMTMediaDownloadManager.MediaDownloadListener() {
                @Override
                public void onDownloadFailed(SMTInboxMessageData notification) {
                    Intrinsics.checkNotNullParameter(notification, "notification");
                    // Cleared on the downloaded message itself, whichever message this view shows.
                    notification.setMIsDownloadInProgress(false);

                    if (Intrinsics.areEqual(notification.getSmtPayload().getTrid(), getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getTrid())) {
                        hideProgressBar();

                        // Also clears the flag on the shown message, which may be a different
                        // object with the same trid.
                        getMNotificationData$SmartechAppInbox_prodRelease().setMIsDownloadInProgress(false);
                    }
                }

                @Override
                public void onDownloadSuccess(SMTInboxMessageData notification) {
                    Intrinsics.checkNotNullParameter(notification, "notification");

                    try {
                        if (Intrinsics.areEqual(notification.getSmtPayload().getTrid(), getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getTrid())) {
                            getMNotificationData$SmartechAppInbox_prodRelease().setMIsDownloadInProgress(false);
                            // The downloaded message replaces the shown one, so the local media
                            // paths it carries are what the loop below and setBitmapImage read
                            // next.
                            setMNotificationData$SmartechAppInbox_prodRelease(notification);
                            hideProgressBar();

                            for (SMTCarousel item : getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getCarousel()) {
                                // Each file is copied into the cache under tridOriginal, an
                                // underscore and the name getNameFromUrl derives from the image
                                // URL, the same tridOriginal prefix that getCachedPath passes to
                                // getPossiblePath. A later bind of this message can then take the
                                // cache branch of checkInCache. An unparsable URL ends the loop,
                                // the catch logs it, and no redraw happens.
                                String cachePath = getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getTridOriginal() + "_" + mediaCache.getNameFromUrl(new URL(item.getImgUrl()));
                                mediaCache.cacheFromLocalPath(item.getMMediaLocalPath(), cachePath);
                            }

                            // mCurrentIndex is read at callback time, so if the user paged while
                            // the download ran, the page now shown is the one drawn.
                            Pair<SMTCarousel, SMTCarousel> items = getCarouselItems(getMNotificationData$SmartechAppInbox_prodRelease());
                            if (items != null) setBitmapImage(true, items.getFirst(), items.getSecond());
                        }
                    } catch (Throwable e) {
                        SMTLogger.INSTANCE.printStackTrace(e);
                    }
                }
            });
        }
    }

    /**
     * Picks the image source from the first item only. If its cache file exists, the slots load
     * cached paths; otherwise, if any item lacks a local path, the spinner is shown and a download
     * starts; otherwise the local files are drawn. In portrait the right item's cache state is not
     * checked here.
     */
    private void checkInCache(Pair<SMTCarousel, SMTCarousel> items) {
        try {
            String prefixKey = getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getTridOriginal() + "_";
            // With null items the URL string is null, so the constructor throws and the catch logs
            // it; nothing below runs and the spinner keeps its current visibility.
            URL url = new URL(items != null && items.getFirst() != null ? items.getFirst().getImgUrl() : null);

            String possiblePath = mediaCache.getPossiblePath(url, prefixKey);

            if (mediaCache.isCached(possiblePath)) {
                SMTLogger.INSTANCE.i(TAG, "setting from cache");
                if (items != null) setCachedBitmapImage(possiblePath, items.getFirst(), items.getSecond());
            } else if (!hasDownloadedImages()) {
                SMTLogger.INSTANCE.i(TAG, "downloading...");
                showProgressBar();
                downloadImage();
                // Returns before hideProgressBar so the spinner stays up until a download callback
                // for this message hides it.
                return;
            } else {
                SMTLogger.INSTANCE.i(TAG, "else part");
                if (items != null) setBitmapImage(true, items.getFirst(), items.getSecond());
            }

            // Reached after the cache and local-file branches, which both finish drawing before
            // this line.
            hideProgressBar();
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }

    /**
     * Each slot's path comes from getCachedPath for that slot's own item. Landscape has one slot,
     * so item2 is ignored there.
     */
    private void setCachedBitmapImage(String possiblePath, SMTCarousel item1, SMTCarousel item2) {
        try {
            if (isPortrait) {
                // set left image
                if (item1 != null) {
                    String path = getCachedPath(item1);

                    ImageView ivLeftImage = portraitView.findViewById(R.id.iv_portrait_left_carousel_image);
                    ivLeftImage.setImageBitmap(SMTCommonUtility.INSTANCE.loadImageFromLocalStorage(path));
                }

                // set right image
                if (item2 != null) {
                    String path = getCachedPath(item2);

                    ImageView ivRightImage = portraitView.findViewById(R.id.iv_portrait_right_carousel_image);
                    ivRightImage.setImageBitmap(SMTCommonUtility.INSTANCE.loadImageFromLocalStorage(path));
                }
            } else {
                if (item1 != null) {
                    String path = getCachedPath(item1);
                    ImageView ivImage = landscapeView.findViewById(R.id.iv_landscape_carousel_image);
                    ivImage.setImageBitmap(SMTCommonUtility.INSTANCE.loadImageFromLocalStorage(path));
                }
            }
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }

    /**
     * With isLocal false, every slot of the current layout gets the placeholder drawable, whether
     * or not the items are null. With isLocal true, each non-null item gets a file path: the cache
     * path only when the cache holds it and the item has no local path, otherwise the local path.
     */
    private void setBitmapImage(boolean isLocal, SMTCarousel item1, SMTCarousel item2) {
        try {
            if (isLocal) {
                if (isPortrait) {
                    // set left image
                    if (item1 != null) {
                        String path = getCachedPath(item1);
                        // Example: cached with an empty local path gives the cache path; not
                        // cached, or a local path set, gives the local path, which is empty if
                        // nothing was downloaded.
                        if (!mediaCache.isCached(path) || !(item1.getMMediaLocalPath().length() == 0))
                            path = item1.getMMediaLocalPath();

                        ImageView ivLeftImage = portraitView.findViewById(R.id.iv_portrait_left_carousel_image);
                        ivLeftImage.setImageBitmap(SMTCommonUtility.INSTANCE.loadImageFromLocalStorage(path));
                    }

                    // set right image
                    if (item2 != null) {
                        String path = getCachedPath(item2);
                        if (!mediaCache.isCached(path) || !(item2.getMMediaLocalPath().length() == 0))
                            path = item2.getMMediaLocalPath();

                        ImageView ivRightImage = portraitView.findViewById(R.id.iv_portrait_right_carousel_image);
                        ivRightImage.setImageBitmap(SMTCommonUtility.INSTANCE.loadImageFromLocalStorage(path));
                    }
                } else {
                    if (item1 != null) {
                        String path = getCachedPath(item1);
                        if (!mediaCache.isCached(path) || !(item1.getMMediaLocalPath().length() == 0))
                            path = item1.getMMediaLocalPath();

                        ImageView ivImage = landscapeView.findViewById(R.id.iv_landscape_carousel_image);
                        ivImage.setImageBitmap(SMTCommonUtility.INSTANCE.loadImageFromLocalStorage(path));
                    }
                }
            } else {
                if (isPortrait) {
                    // set left image
                    ImageView ivLeftImage = portraitView.findViewById(R.id.iv_portrait_left_carousel_image);
                    ivLeftImage.setImageBitmap(SMTCommonUtility.INSTANCE.getBitmapFromResId(getContext(), R.drawable.ic_baseline_image_search_24));

                    // set right image
                    ImageView ivRightImage = portraitView.findViewById(R.id.iv_portrait_right_carousel_image);
                    ivRightImage.setImageBitmap(SMTCommonUtility.INSTANCE.getBitmapFromResId(getContext(), R.drawable.ic_baseline_image_search_24));
                } else {
                    // set image
                    ImageView ivImage = landscapeView.findViewById(R.id.iv_landscape_carousel_image);
                    ivImage.setImageBitmap(SMTCommonUtility.INSTANCE.getBitmapFromResId(getContext(), R.drawable.ic_baseline_image_search_24));
                }
            }
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }

    /**
     * isPortrait picks which spinners to hide: two in portrait, one in landscape. It must match
     * the layout last inflated.
     */
    private void hideProgressBar() {
        if (isPortrait) {
            portraitView.findViewById(R.id.left_loading_progressBar).setVisibility(View.GONE);
            portraitView.findViewById(R.id.right_loading_progressBar).setVisibility(View.GONE);
        } else {
            landscapeView.findViewById(R.id.landscape_carousel_loading_progressBar).setVisibility(View.GONE);
        }
    }

    private void showProgressBar() {
        if (isPortrait) {
            portraitView.findViewById(R.id.left_loading_progressBar).setVisibility(View.VISIBLE);
            portraitView.findViewById(R.id.right_loading_progressBar).setVisibility(View.VISIBLE);
        } else {
            landscapeView.findViewById(R.id.landscape_carousel_loading_progressBar).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the message-level texts, shows the items from mCurrentIndex onward and sets up the
     * paging arrows.
     */
    private void setPortraitView() {
        portraitView = LayoutInflater.from(getContext()).inflate(R.layout.smt_inbox_carousel_portrait_layout, this);
        setBackgroundShape();
        ((TextView) portraitView.findViewById(R.id.tv_portrait_carousel_title)).setText(SMTInboxUtility.INSTANCE.parseHtml(getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getTitle()));
        ((TextView) portraitView.findViewById(R.id.tv_portrait_carousel_content)).setText(SMTInboxUtility.INSTANCE.parseHtml(getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getBody()));
        ((TextView) portraitView.findViewById(R.id.tv_timestamp)).setText(SMTInboxUtility.INSTANCE.getFormattedTimeDifference(getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getPublishedDate()));
        // The subtitle is made visible only when non-empty; otherwise its visibility is left as
        // the layout defines it.
        if (getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getSubTitle().length() > 0) {
            portraitView.findViewById(R.id.tv_subtitle).setVisibility(View.VISIBLE);
            ((AppCompatTextView) portraitView.findViewById(R.id.tv_subtitle)).setText(SMTInboxUtility.INSTANCE.parseHtml(getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getSubTitle()));
        }

        // The left slot gets the item at mCurrentIndex and the right slot the next item, each null
        // when past the end. With one item: left is item 0, right is null, and the right layout is
        // made invisible.
        setPortraitViewDetails(mCurrentIndex <= getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getCarousel().size() - 1 ? getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getCarousel().get(mCurrentIndex) : null, mCurrentIndex + 1 <= getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getCarousel().size() - 1 ? getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getCarousel().get(mCurrentIndex + 1) : null);

        // Arrows appear only when there are more items than the two slots hold. With three or more
        // items, the arrow handlers always find two distinct items.
        if (getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getCarousel().size() > 2) {
            portraitView.findViewById(R.id.iv_portrait_left_carousel_arrow).setVisibility(View.VISIBLE);
            portraitView.findViewById(R.id.iv_portrait_right_carousel_arrow).setVisibility(View.VISIBLE);

            portraitView.findViewById(R.id.iv_portrait_left_carousel_arrow).setOnClickListener(view -> portraitLeftArrowClicked());
            portraitView.findViewById(R.id.iv_portrait_right_carousel_arrow).setOnClickListener(view -> portraitRightArrowClicked());
        } else {
            portraitView.findViewById(R.id.iv_portrait_left_carousel_arrow).setVisibility(View.GONE);
            portraitView.findViewById(R.id.iv_portrait_right_carousel_arrow).setVisibility(View.GONE);
        }
    }

    // Portrait shows two items at a time; step back by two and wrap around the list
    private void portraitLeftArrowClicked() {
        try {
            // Java's % keeps the sign of the dividend, so the result can be negative; the next
            // line wraps it. Example with 5 items at index 0: -2 % 5 is -2, plus 5 gives 3.
            int leftIdx = (mCurrentIndex - 2) % getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getCarousel().size();
            if (leftIdx < 0) leftIdx = leftIdx + getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getCarousel().size();

            // Reports the tap through handleClick with a null link before the page changes.
            handleLeftRightClickEvent();

            // right stays leftIdx + 1 unless that equals the size, in which case it wraps to 0.
            // Example with 5 items: leftIdx 3 gives right 4; leftIdx 4 gives right 0.
            int right = leftIdx + 1;
            if (right < getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getCarousel().size() || right != getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getCarousel().size())
                right = right;
            else
                right = 0;

            mCurrentIndex = leftIdx;

            setPortraitViewDetails(getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getCarousel().get(leftIdx), getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getCarousel().get(right));
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }

    // Step forward by two and wrap around the list
    private void portraitRightArrowClicked() {
        try {
            handleLeftRightClickEvent();

            // Example with 3 items: index 0 shows items 0 and 1; one tap gives left 2 and right 0;
            // the next gives left 1 (4 % 3) and right 2. With an odd count the pages overlap and
            // shift.
            int left = (mCurrentIndex + 2) % getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getCarousel().size();

            int right = left + 1;
            // Right wraps to 0 when left is the last item.
            if (right > getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getCarousel().size() - 1) right = 0;

            // Only the left index is stored; the right one is recomputed from it each time.
            mCurrentIndex = left;

            setPortraitViewDetails(getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getCarousel().get(left), getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getCarousel().get(right));
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }

    /**
     * Click targets are rebound first so taps match the items now shown. A null item leaves its
     * slot's texts and image unchanged. Images load from getCachedPath whether or not the file is
     * in the cache yet.
     */
    private void setPortraitViewDetails(SMTCarousel carousel1, SMTCarousel carousel2) {
        try {
            setPortraitLayoutAction(carousel1, carousel2);

            if (carousel1 != null) {
                ((TextView) portraitView.findViewById(R.id.tv_portrait_left_carousel_title)).setText(carousel1.getImgTitle());
                ((TextView) portraitView.findViewById(R.id.tv_portrait_left_carousel_content)).setText(carousel1.getImgMsg());

                ImageView leftImageView = portraitView.findViewById(R.id.iv_portrait_left_carousel_image);
                String leftImageFilePath = getCachedPath(carousel1);
                leftImageView.setImageBitmap(SMTCommonUtility.INSTANCE.loadImageFromLocalStorage(leftImageFilePath));
            }

            if (carousel2 != null) {
                ((TextView) portraitView.findViewById(R.id.tv_portrait_right_carousel_title)).setText(carousel2.getImgTitle());
                ((TextView) portraitView.findViewById(R.id.tv_portrait_right_carousel_content)).setText(carousel2.getImgMsg());

                String rightImageFilePath = getCachedPath(carousel2);
                ImageView rightImageView = portraitView.findViewById(R.id.iv_portrait_right_carousel_image);
                rightImageView.setImageBitmap(SMTCommonUtility.INSTANCE.loadImageFromLocalStorage(rightImageFilePath));
            }

            // INVISIBLE rather than GONE, so the empty right slot keeps its space in the layout.
            if (carousel2 == null) {
                portraitView.findViewById(R.id.ll_portrait_right_carousel_layout).setVisibility(View.INVISIBLE);
            } else {
                portraitView.findViewById(R.id.ll_portrait_right_carousel_layout).setVisibility(View.VISIBLE);
            }
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }

    /**
     * Any error from handleClick is logged here, so it cannot stop the paging that follows in the
     * caller.
     */
    private void handleLeftRightClickEvent() {
        try {
            handleClick(null);
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }

    /**
     * Set again on each page change because the lambdas capture the items shown. A tap on the view
     * outside the item layouts uses the message's own deep link.
     */
    private void setPortraitLayoutAction(SMTCarousel carousel1, SMTCarousel carousel2) {
        portraitView.setOnClickListener(view -> handleClick(getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getDeeplink()));

        if (carousel1 != null)
            portraitView.findViewById(R.id.ll_portrait_left_item_layout).setOnClickListener(view -> handleClick(carousel1.getImgDeeplink()));

        if (carousel2 != null)
            portraitView.findViewById(R.id.ll_portrait_right_carousel_layout).setOnClickListener(view -> handleClick(carousel2.getImgDeeplink()));
    }

    /**
     * Shows the item at mCurrentIndex, which is 0 after a bind; the caller inflates this only for
     * a non-empty carousel.
     */
    private void setLandscapeView() {
        landscapeView = LayoutInflater.from(getContext()).inflate(R.layout.smt_inbox_carousel_landscape_layout, this);
        setBackgroundShape();
        setLandscapeLayoutAction();

        ((TextView) landscapeView.findViewById(R.id.tv_landscape_carousel_title)).setText(SMTInboxUtility.INSTANCE.parseHtml(getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getTitle()));
        ((TextView) landscapeView.findViewById(R.id.tv_landscape_carousel_content)).setText(SMTInboxUtility.INSTANCE.parseHtml(getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getBody()));
        ((TextView) landscapeView.findViewById(R.id.tv_timestamp)).setText(SMTInboxUtility.INSTANCE.getFormattedTimeDifference(getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getPublishedDate()));
        if (getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getSubTitle().length() > 0) {
            landscapeView.findViewById(R.id.tv_subtitle).setVisibility(View.VISIBLE);
            ((AppCompatTextView) landscapeView.findViewById(R.id.tv_subtitle)).setText(SMTInboxUtility.INSTANCE.parseHtml(getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getSubTitle()));
        }

        setLandscapeViewDetails(getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getCarousel().get(mCurrentIndex));

        if (getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getCarousel().size() > 1) {
            landscapeView.findViewById(R.id.iv_landscape_carousel_left_arrow).setOnClickListener(view -> landscapeLeftArrowClicked());
            landscapeView.findViewById(R.id.iv_landscape_carousel_right_arrow).setOnClickListener(view -> landscapeRightArrowClicked());
        } else {
            // With a single item the arrows stay visible but disabled, whereas portrait hides
            // them.
            landscapeView.findViewById(R.id.iv_landscape_carousel_left_arrow).setEnabled(false);
            landscapeView.findViewById(R.id.iv_landscape_carousel_right_arrow).setEnabled(false);
        }
    }

    private void landscapeRightArrowClicked() {
        try {
            handleLeftRightClickEvent();
            // Wraps from the last item to 0. Example with 3 items: 2 goes to 0.
            if (mCurrentIndex == getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getCarousel().size() - 1) {
                mCurrentIndex = 0;
            } else {
                mCurrentIndex += 1;
            }
            setLandscapeViewDetails(getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getCarousel().get(mCurrentIndex));
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }

    private void landscapeLeftArrowClicked() {
        try {
            handleLeftRightClickEvent();
            // Setting the index to size and then subtracting one wraps 0 to the last item. Example
            // with 3 items: 0 becomes 3, then 2.
            if (mCurrentIndex == 0) {
                mCurrentIndex = getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getCarousel().size();
            }
            mCurrentIndex -= 1;
            setLandscapeViewDetails(getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getCarousel().get(mCurrentIndex));
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }

    private void setLandscapeViewDetails(SMTCarousel carousel) {
        // The listener captures this item, so it is set again on every page change.
        landscapeView.findViewById(R.id.ll_landscape_carousel_item_layout).setOnClickListener(view -> handleClick(carousel.getImgDeeplink()));

        // The landscape branch of setBitmapImage uses only the first item, choosing between its
        // cache path and its local path.
        setBitmapImage(true, carousel, null);
        ((TextView) landscapeView.findViewById(R.id.tv_landscape_carousel_image_title)).setText(carousel.getImgTitle());
        ((TextView) landscapeView.findViewById(R.id.tv_landscape_carousel_image_description)).setText(carousel.getImgMsg());
    }

    private void setLandscapeLayoutAction() {
        landscapeView.setOnClickListener(view -> handleClick(getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getDeeplink()));
    }

    /**
     * Order matters here. The index and orientation are reset and old children removed, setData is
     * called before any read of the message data, and the layout is inflated before fetchImage,
     * which needs its image views.
     */
    @Override
    public void setNotificationData(SMTInboxMessageData notification) {
        Intrinsics.checkNotNullParameter(notification, "notification");

        try {
            mCurrentIndex = 0;

            isPortrait = false;
            // A bound row is bound again in a list: the layout inflated before is dropped first.
            removeAllViews();
            setData(notification);
            // An empty carousel inflates nothing; fetchImage still runs, and its lookups fail
            // inside their try blocks and are logged.
            if (!getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getCarousel().isEmpty()) {
                // Any type other than the portrait type, including unknown ones, gets the
                // landscape layout.
                if (Intrinsics.areEqual(notification.getSmtPayload().getType(), SMTInboxNotificationType.CAROUSEL_PORTRAIT.getType())) {
                    isPortrait = true;
                    setPortraitView();
                } else {
                    isPortrait = false;
                    setLandscapeView();
                }
            } else {
                SMTLogger.INSTANCE.e(TAG, "No carousel item to display");
            }
            fetchImage();
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }


    /**
     * Builds the expected cache file path for an item from the tridOriginal prefix and the image
     * URL, whether or not the file exists yet; isCached tells the two cases apart. Throws
     * MalformedURLException for an unparsable image URL, and every caller in this class catches
     * it.
     */
    public String getCachedPath(SMTCarousel item) throws MalformedURLException {
        Intrinsics.checkNotNullParameter(item, "item");

        String key = getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getTridOriginal() + "_";
        URL url = new URL(item.getImgUrl());
        return mediaCache.getPossiblePath(url, key);
    }

    /**
     * Returns the item at mCurrentIndex and, in portrait, the next item, or null when there is
     * none. Unlike the arrow handlers it does not wrap, and landscape always gets a null second
     * item. Returns null when the trid differs or the lookup throws, as on an empty carousel.
     */
    private Pair<SMTCarousel, SMTCarousel> getCarouselItems(SMTInboxMessageData notification) {
        try {
            // Both callers pass the message currently shown, so this compares that message with
            // itself.
            if (Intrinsics.areEqual(notification.getSmtPayload().getTrid(), getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getTrid())) {
                SMTCarousel carousel = getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getCarousel().get(mCurrentIndex);
                SMTCarousel carousel2 = null;
                if (isPortrait && (mCurrentIndex + 1 <= getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getCarousel().size() - 1))
                    carousel2 = getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getCarousel().get(mCurrentIndex + 1);

                return new Pair<SMTCarousel, SMTCarousel>(carousel, carousel2);
            }

        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }

        return null;
    }
}
