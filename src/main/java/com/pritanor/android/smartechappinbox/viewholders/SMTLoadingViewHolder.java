/*
 * Gives the RecyclerView a row backed by an SMTBaseView that, unlike the other holders, is never
 * filled with message data. bindView only checks its argument, so the view keeps whatever it
 * showed when built.
 */
package com.pritanor.android.smartechappinbox.viewholders;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData;
import com.pritanor.android.smartechappinbox.views.SMTBaseView;

import kotlin.jvm.internal.Intrinsics;

public final class SMTLoadingViewHolder extends RecyclerView.ViewHolder implements SMTInboxViewHolder {

    private final SMTBaseView view;

    private final Context context;

    public SMTLoadingViewHolder(SMTBaseView view, Context context) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(context, "context");
        this.view = view;
        this.context = context;
    }

    @Override
    public void bindView(SMTInboxMessageData notification) {
        // A null message still throws, even though the message is otherwise ignored and the view
        // is left untouched.
        Intrinsics.checkNotNullParameter(notification, "notification");
    }

    public final Context getContext() {
        return context;
    }

    public final SMTBaseView getView() {
        return view;
    }

}
