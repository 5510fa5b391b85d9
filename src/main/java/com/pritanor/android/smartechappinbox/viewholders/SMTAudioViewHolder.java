/*
 * Wraps an SMTBaseView as a RecyclerView row. The constructor gives the view to the ViewHolder
 * base as its item view, and bindView hands each message straight to that view, which does all the
 * rendering.
 */
package com.pritanor.android.smartechappinbox.viewholders;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData;
import com.pritanor.android.smartechappinbox.views.SMTBaseView;

import kotlin.jvm.internal.Intrinsics;

public final class SMTAudioViewHolder extends RecyclerView.ViewHolder implements SMTInboxViewHolder {

    private final SMTBaseView view;

    private final Context context;

    public SMTAudioViewHolder(SMTBaseView view, Context context) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(context, "context");
        this.view = view;
        this.context = context;
    }

    @Override
    public void bindView(SMTInboxMessageData notification) {
        Intrinsics.checkNotNullParameter(notification, "notification");
        // No copy of the message is kept here, so each new bind on a recycled holder just passes
        // the next message to the same view.
        view.setNotificationData(notification);
    }

    public final SMTBaseView getView() {
        return view;
    }

    public final Context getContext() {
        return context;
    }

}
