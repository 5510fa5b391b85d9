/*
 * Turns an SMTBaseView into a RecyclerView item. Construction fixes the view and context for the
 * holder's lifetime, and every bindView forwards its message to the view, which does the display.
 */
package com.pritanor.android.smartechappinbox.viewholders;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData;
import com.pritanor.android.smartechappinbox.views.SMTBaseView;

import kotlin.jvm.internal.Intrinsics;

public final class SMTSimpleViewHolder extends RecyclerView.ViewHolder implements SMTInboxViewHolder {

    /**
     * Same object passed to super as the item view, so getView returns the holder's itemView.
     */
    private final SMTBaseView view;

    private final Context context;

    public SMTSimpleViewHolder(SMTBaseView view, Context context) {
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
