/*
 * Binds one message into an inflated layout. setNotificationData stores the message through
 * setData, fills the text views from the payload, wires the row tap, then applies the background
 * and the action buttons. The package-private constructor lets a subclass supply its own layout.
 * That layout must contain the same view IDs, since this binding code runs unchanged for it, as
 * the image row does through super.setNotificationData.
 */
package com.pritanor.android.smartechappinbox.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.pritanor.android.logger.SMTLogger;
import com.pritanor.android.smartechappinbox.R;
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData;
import com.pritanor.android.smartechappinbox.utility.SMTInboxUtility;

import kotlin.jvm.internal.Intrinsics;

/**
 * Inbox row for a text message: title, subtitle when there is one, body, time and up to three
 * action buttons. A tap on the row opens the message deeplink.
 */
public class SMTInboxSimpleMessageView extends SMTBaseView {

    /**
     * The root returned by inflate, which is this view itself because the layout is attached to
     * it. It stays null if inflation threw.
     */
    protected View mView;

    public SMTInboxSimpleMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, R.layout.smt_inbox_simple_message_layout);
    }

    /**
     * Package-private, so only classes in this package can choose the layout.
     */
    SMTInboxSimpleMessageView(Context context, AttributeSet attrs, int layoutId) {
        super(context, attrs);
        try {
            // Passing this as root attaches the layout to this view.
            mView = LayoutInflater.from(getContext()).inflate(layoutId, this);
            setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            setOrientation(LinearLayout.VERTICAL);
        } catch (Throwable t) {
            // A failure is only logged, leaving mView null and the row empty.
            SMTLogger.INSTANCE.printStackTrace(t);
        }
    }

    /**
     * Title, body and subtitle pass through parseHtml, so markup in the payload renders as styled
     * text; the timestamp shows the time elapsed since the published date.
     */
    private void setViewDetail() {
        SMTInboxMessageData data = getMNotificationData$SmartechAppInbox_prodRelease();
        ((AppCompatTextView) mView.findViewById(R.id.tv_message_title)).setText(SMTInboxUtility.INSTANCE.parseHtml(data.getSmtPayload().getTitle()));
        ((AppCompatTextView) mView.findViewById(R.id.tv_message_body)).setText(SMTInboxUtility.INSTANCE.parseHtml(data.getSmtPayload().getBody()));
        ((AppCompatTextView) mView.findViewById(R.id.tv_timestamp)).setText(SMTInboxUtility.INSTANCE.getFormattedTimeDifference(data.getSmtPayload().getPublishedDate()));

        // A recycled row may still show the previous message's subtitle, so it is hidden when empty.
        AppCompatTextView subTitleView = mView.findViewById(R.id.tv_subtitle);
        // Only length 0 hides the view, so a whitespace-only subtitle still shows.
        if (data.getSmtPayload().getSubTitle().length() > 0) {
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(SMTInboxUtility.INSTANCE.parseHtml(data.getSmtPayload().getSubTitle()));
        } else {
            subTitleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setNotificationData(SMTInboxMessageData notification) {
        Intrinsics.checkNotNullParameter(notification, "notification");
        // Stored first because setViewDetail and the click handler read the message back through
        // the getter.
        setData(notification);
        setViewDetail();
        // The lambda reads the row's data at tap time instead of capturing notification, so a
        // recycled row opens the deeplink of the message it shows now.
        mView.setOnClickListener(view -> handleClick(getMNotificationData$SmartechAppInbox_prodRelease().getSmtPayload().getDeeplink()));
        // The background and buttons come last, after the message is stored.
        setBackgroundShape();
        createActionButton();
    }
}
