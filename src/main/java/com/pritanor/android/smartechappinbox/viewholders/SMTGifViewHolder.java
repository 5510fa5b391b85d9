/*
 * Pairs an SMTBaseView with the RecyclerView holder machinery so messages can be bound to it.
 * bindView does no work of its own beyond the null check and passes the message on to the view.
 */
package com.pritanor.android.smartechappinbox.viewholders;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData;
import com.pritanor.android.smartechappinbox.views.SMTBaseView;

import kotlin.jvm.internal.Intrinsics;

public final class SMTGifViewHolder extends RecyclerView.ViewHolder implements SMTInboxViewHolder {

    private final SMTBaseView view;

    /**
     * Kept only for callers of getContext; nothing in this class reads it.
     */
    private final Context context;

    public SMTGifViewHolder(SMTBaseView view, Context context) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(context, "context");
        this.view = view;
        this.context = context;
    }

    @Override
    public void bindView(SMTInboxMessageData notification) {
        Intrinsics.checkNotNullParameter(notification, "notification");
        view.setNotificationData(notification);
    }

    public final Context getContext() {
        return context;
    }

    public final SMTBaseView getView() {
        return view;
    }

}
