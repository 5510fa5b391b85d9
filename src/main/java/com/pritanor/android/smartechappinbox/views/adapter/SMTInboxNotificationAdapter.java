/*
 * Maps each SMTInboxMessageData to one of several view holders by its payload's type string.
 * getItemViewType turns that string into an int code, and onCreateViewHolder builds the matching
 * custom view and holder. onBindViewHolder then passes the message to the holder through
 * SMTInboxViewHolder.bindView. The list comes in by reference through setMessages and may be null,
 * which counts as zero items. Only removeItemAtPosition notifies the RecyclerView; setMessages and
 * updateItemStatus leave refreshing to the caller.
 */
package com.pritanor.android.smartechappinbox.views.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData;
import com.pritanor.android.smartechappinbox.network.model.SMTPayload;
import com.pritanor.android.smartechappinbox.utility.SMTInboxNotificationType;
import com.pritanor.android.smartechappinbox.viewholders.SMTAudioViewHolder;
import com.pritanor.android.smartechappinbox.viewholders.SMTBigImageViewHolder;
import com.pritanor.android.smartechappinbox.viewholders.SMTCarouselViewHolder;
import com.pritanor.android.smartechappinbox.viewholders.SMTGifViewHolder;
import com.pritanor.android.smartechappinbox.viewholders.SMTInboxViewHolder;
import com.pritanor.android.smartechappinbox.viewholders.SMTLoadingViewHolder;
import com.pritanor.android.smartechappinbox.viewholders.SMTSimpleViewHolder;
import com.pritanor.android.smartechappinbox.views.SMTInboxAudioView;
import com.pritanor.android.smartechappinbox.views.SMTInboxCarouselView;
import com.pritanor.android.smartechappinbox.views.SMTInboxGifMessageView;
import com.pritanor.android.smartechappinbox.views.SMTInboxImageMessageView;
import com.pritanor.android.smartechappinbox.views.SMTInboxSimpleMessageView;
import com.pritanor.android.smartechappinbox.views.SMTLoadingView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Adapter that displays the inbox message list.
 */

public final class SMTInboxNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * This field is null until setMessages is called, and every reader below checks it for null
     * first.
     */
    private List<SMTInboxMessageData> mMessageList;
    /**
     * The view-type codes 1 to 7 are set in the constructor. getItemViewType returns them and
     * onCreateViewHolder branches on them, so the two methods must stay in step.
     */
    private final int TYPE_SIMPLE;
    private final int TYPE_BIG_IMAGE;
    private final int TYPE_AUDIO;
    private final int TYPE_CAROUSEL_LANDSCAPE;
    private final int TYPE_CAROUSEL_PORTRAIT;
    private final int TYPE_GIF;
    private final int TYPE_LOADING;

    public final Context getContext() {
        return this.context;
    }

    public SMTInboxNotificationAdapter(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.TYPE_SIMPLE = 1;
        this.TYPE_BIG_IMAGE = 2;
        this.TYPE_AUDIO = 3;
        this.TYPE_CAROUSEL_LANDSCAPE = 4;
        this.TYPE_CAROUSEL_PORTRAIT = 5;
        this.TYPE_GIF = 6;
        this.TYPE_LOADING = 7;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        final RecyclerView.ViewHolder mediaViewHolder;
        // Landscape and portrait carousels build the same holder and view. Only their codes
        // differ, so RecyclerView keeps separate recycle pools for them.
        if (viewType == TYPE_CAROUSEL_LANDSCAPE) {
            mediaViewHolder = new SMTCarouselViewHolder(new SMTInboxCarouselView(context, null), this.context);

        } else if (viewType == TYPE_CAROUSEL_PORTRAIT) {
            mediaViewHolder = new SMTCarouselViewHolder(new SMTInboxCarouselView(context, null), this.context);

        } else if (viewType == TYPE_AUDIO) {
            mediaViewHolder = new SMTAudioViewHolder(new SMTInboxAudioView(context, null), this.context);


        } else if (viewType == TYPE_BIG_IMAGE) {
            mediaViewHolder = new SMTBigImageViewHolder(new SMTInboxImageMessageView(context, null), this.context);

        } else if (viewType == TYPE_GIF) {
            mediaViewHolder = new SMTGifViewHolder(new SMTInboxGifMessageView(context, null), this.context);

        } else if (viewType == TYPE_SIMPLE) {

            mediaViewHolder = new SMTSimpleViewHolder(new SMTInboxSimpleMessageView(context, null), this.context);

        } else if (viewType == TYPE_LOADING) {

            mediaViewHolder = new SMTLoadingViewHolder(new SMTLoadingView(context, null), this.context);

        } else {
            mediaViewHolder = new SMTSimpleViewHolder(new SMTInboxSimpleMessageView(context, null), this.context);

        }

        return mediaViewHolder;
    }

    @Override
    public int getItemViewType(int position) {

        List<SMTInboxMessageData> messageList = this.mMessageList;
        SMTInboxMessageData messageData = messageList != null ? messageList.get(position) : null;

        String notificationType = null;
        SMTPayload notificationPayload;

        // A null list, message or payload leaves notificationType null. Intrinsics.areEqual
        // compares null without throwing.
        if (messageData != null && (notificationPayload = messageData.getSmtPayload()) != null) {
            notificationType = notificationPayload.getType();
        }

        if (Intrinsics.areEqual(notificationType, SMTInboxNotificationType.AUDIO.getType())) {
            return this.TYPE_AUDIO;
        } else if (Intrinsics.areEqual(notificationType, SMTInboxNotificationType.BIG_IMAGE.getType())) {
            return this.TYPE_BIG_IMAGE;
        } else if (Intrinsics.areEqual(notificationType, SMTInboxNotificationType.CAROUSEL_LANDSCAPE.getType())) {
            return this.TYPE_CAROUSEL_LANDSCAPE;
        } else if (Intrinsics.areEqual(notificationType, SMTInboxNotificationType.CAROUSEL_PORTRAIT.getType())) {
            return this.TYPE_CAROUSEL_PORTRAIT;
        } else if (Intrinsics.areEqual(notificationType, SMTInboxNotificationType.GIF.getType())) {
            return this.TYPE_GIF;
        } else if (Intrinsics.areEqual(notificationType, SMTInboxNotificationType.SIMPLE.getType())) {
            return this.TYPE_SIMPLE;
        } else {
            return this.TYPE_SIMPLE;
        }

    }

    @Override
    public int getItemCount() {
        return mMessageList != null ? mMessageList.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");


        // The cast needs every holder from onCreateViewHolder to be an SMTInboxViewHolder, or it
        // throws ClassCastException.
        if (this.mMessageList != null) {
            ((SMTInboxViewHolder) holder).bindView(this.mMessageList.get(position));
        }
    }

    /**
     * Keeps the caller's own list, so removals here also change it. No notify call is made.
     */
    public final void setMessages(List<SMTInboxMessageData> list) {
        this.mMessageList = list;
    }

    public final List<SMTInboxMessageData> getNotificationList() {
        return mMessageList;
    }

    /**
     *  Removes particular messages from existing list by index
     */

    public final void removeItemAtPosition(int index) {

        List<SMTInboxMessageData> messageList = this.mMessageList;

        if (messageList != null) {

            // An index outside 0..size-1 is ignored. notifyItemRemoved keeps RecyclerView's
            // positions in step: removing index 2 of 5 shifts items 3 and 4 to 2 and 3.
            if (index > -1 && index < mMessageList.size()) {
                messageList.remove(index);
                this.notifyItemRemoved(index);
            }

        }

    }

    /**
     * Sets status on the message's payload and ignores out-of-range positions. Nothing is
     * notified, so the row shows the new status only after it is rebound.
     */
    public final void updateItemStatus(int position, String status) {

        Intrinsics.checkNotNullParameter(status, "status");

        List<SMTInboxMessageData> messageList = this.mMessageList;
        if (messageList != null) {

            if (position > -1 && position < messageList.size()) {
                messageList.get(position).getSmtPayload().setStatus(status);
            }

        }
    }


    /**
     * Returns null for a missing list or an out-of-range index; for example, index 5 of a 5-item
     * list gives null.
     */
    public final SMTInboxMessageData getItemFromPosition(int index) {

        List<SMTInboxMessageData> messageList = this.mMessageList;

        if (messageList != null) {

            if (index > -1 && index < mMessageList.size()) {

                return messageList.get(index);

            }

        }


        return null;
    }


    /**
     * Same count as getItemCount: 0 until a list is set.
     */
    public final int getListSize() {

        List<SMTInboxMessageData> messageList = this.mMessageList;
        return messageList != null ? messageList.size() : 0;
    }
}
