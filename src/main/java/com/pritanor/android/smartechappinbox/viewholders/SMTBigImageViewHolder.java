/*
 * Holds one SMTBaseView as a RecyclerView item view and fills it by passing each inbox message to
 * setNotificationData. The holder itself keeps only the view and context it was built with.
 */
package com.pritanor.android.smartechappinbox.viewholders;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData;
import com.pritanor.android.smartechappinbox.views.SMTBaseView;

import kotlin.jvm.internal.Intrinsics;

public final class SMTBigImageViewHolder extends RecyclerView.ViewHolder implements SMTInboxViewHolder {

    private final SMTBaseView view;

    private final Context context;

    public SMTBigImageViewHolder(SMTBaseView view, Context context) {
        super(view);
        // These checks throw on a null view or context before any field is set; they follow
        // super(view) because the base constructor call must come first in Java.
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

    public final SMTBaseView getView() {
        return view;
    }

    public final Context getContext() {
        return context;
    }

}
