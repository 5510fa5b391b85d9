/*
 * A row built in code around one centered spinner, at full width and content height, with no
 * layout inflated. Binding only stores the message through setData, since the row shows nothing
 * from it.
 */
package com.pritanor.android.smartechappinbox.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData;

/**
 * A list row that only shows a spinner while more messages load.
 */
public final class SMTLoadingView extends SMTBaseView {

    public SMTLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
    }

    @Override
    public void setNotificationData(SMTInboxMessageData notification) {
        setData(notification);
    }
}
