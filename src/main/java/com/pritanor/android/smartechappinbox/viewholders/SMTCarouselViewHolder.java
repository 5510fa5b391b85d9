/*
 * Binds inbox messages into a reused SMTBaseView row. RecyclerView keeps this holder together with
 * its item view, and each bindView call forwards the message to the view, leaving layout and
 * content to it.
 */
package com.pritanor.android.smartechappinbox.viewholders;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData;
import com.pritanor.android.smartechappinbox.views.SMTBaseView;

import kotlin.jvm.internal.Intrinsics;

public final class SMTCarouselViewHolder extends RecyclerView.ViewHolder implements SMTInboxViewHolder {

    private final SMTBaseView view;

    private final Context context;

    public SMTCarouselViewHolder(SMTBaseView view, Context context) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(context, "context");
        this.view = view;
        this.context = context;
    }

    @Override
    public void bindView(SMTInboxMessageData notification) {
        // A null message fails here rather than reaching the view, so setNotificationData never
        // receives null through this holder.
        Intrinsics.checkNotNullParameter(notification, "notification");
        view.setNotificationData(notification);
    }

    public final SMTBaseView getView() {
        return view;
    }

    public final Context getContext() {
        return context;
    }

}
