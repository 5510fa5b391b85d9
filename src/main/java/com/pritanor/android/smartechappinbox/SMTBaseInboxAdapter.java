/*
 * Connects the app inbox to the host SDK's module system. The module-level init stores the
 * initialization data and message broker, then hands the broker to the inbox event recorder. The
 * second init passes a context and inbox settings to the shared SmartechAppInbox instance. The
 * module publishes and subscribes to no events, and handleEventData returns true for any event.
 * Both init methods catch any Throwable and only log it, so an initialization failure never
 * reaches the caller.
 */
package com.pritanor.android.smartechappinbox;

import android.content.Context;
import android.util.Log;

import com.pritanor.android.inbox.SMTAppInboxData;
import com.pritanor.android.logger.SMTLogger;
import com.pritanor.android.module.IMessageBroker;
import com.pritanor.android.module.SMTModule;
import com.pritanor.android.module.SMTModuleInitializationData;
import com.pritanor.android.smartechappinbox.helpers.SMTAppInboxEventRecorder;
import com.pritanor.android.smartechbase.communication.SMTAppInboxInterface;

import java.lang.ref.WeakReference;

public final class SMTBaseInboxAdapter extends SMTModule implements SMTAppInboxInterface {
    private final String TAG;
    private IMessageBroker smtMessageBroker;
    private SMTModuleInitializationData smtModuleInitializationData;
    private Context context;

    @Override
    public String getCode() {
        return "";
    }

    @Override
    public String[] getPublishingEvents() {
        return new String[0];
    }

    @Override
    public String[] getSubscribingEvents() {
        return new String[0];
    }

    @Override
    public boolean handleEventData(String event, Object data) {
        return true;
    }

    @Override
    public void init(SMTModuleInitializationData smtModuleInitializationData, IMessageBroker smtMessageBroker) {
        super.init(smtModuleInitializationData, smtMessageBroker);
        try {
            Log.i(this.TAG, "Initialization of SmartechAppInbox.");
            this.smtModuleInitializationData = smtModuleInitializationData;
            this.smtMessageBroker = smtMessageBroker;
            // Null initialization data leaves context null, which skips the recorder setup below
            // instead of throwing.
            if (smtModuleInitializationData != null) {
                context = smtModuleInitializationData.getContext();
            } else {
                context = null;
            }
            // The event recorder needs both a context and a broker to forward inbox events.
            if (context != null && smtMessageBroker != null) {
                // The recorder is obtained with the context and then receives this module's
                // broker, read back from the field that was just assigned.
                SMTAppInboxEventRecorder instance = SMTAppInboxEventRecorder.Companion.getInstance(context);
                IMessageBroker iMessageBroker = this.smtMessageBroker;
                instance.setMessageBroker(iMessageBroker);
            }
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }

    @Override
    public void init(Context context, SMTAppInboxData smtAppInboxData) {
        try {
            // A new WeakReference wraps the context on each call, but getInstance only uses it
            // when no shared instance exists yet, so later calls reach the instance built from the
            // first reference.
            SmartechAppInbox.Companion
                    .getInstance(new WeakReference<>(context))
                    .initAppInboxSDK(context, smtAppInboxData);
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }

    /**
     * TAG is the simple class name and serves as the log tag in init.
     */
    public SMTBaseInboxAdapter() {
        String simpleName = SMTBaseInboxAdapter.class.getSimpleName();
        this.TAG = simpleName;
    }
}
