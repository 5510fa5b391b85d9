/*
 * Public entry point for the app inbox: a lazily built shared instance holds a weak reference to a
 * context and two flags. It delegates message queries, status changes and counts to the data
 * provider and database service, and shows the inbox as an activity or as a fragment.
 * initAppInboxSDK is expected to run first: it sets the flags, saves the settings and, when the
 * inbox is enabled, starts a background job that records the SDK version, fetches messages and
 * then validates TTLs. Most methods catch Throwable, log it and return an empty list, null, zero
 * or nothing.
 */
package com.pritanor.android.smartechappinbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritanor.android.Smartech;
import com.pritanor.android.inbox.SMTAppInboxData;
import com.pritanor.android.logger.SMTLogger;
import com.pritanor.android.network.SMTThreadPoolManager;
import com.pritanor.android.preference.SMTPreferenceHelper;
import com.pritanor.android.smartechappinbox.db.SMTAppInboxDatabaseService;
import com.pritanor.android.smartechappinbox.network.model.SMTInboxCategory;
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData;
import com.pritanor.android.smartechappinbox.utility.SMTAppInboxMessageType;
import com.pritanor.android.smartechappinbox.utility.SMTAppInboxRequestBuilder;
import com.pritanor.android.smartechappinbox.utility.SMTInboxMessageStatus;
import com.pritanor.android.smartechappinbox.utility.SMTInboxNotificationHandler;
import com.pritanor.android.smartechappinbox.utility.SMTInboxUtility;
import com.pritanor.android.smartechappinbox.views.activity.SMTInboxActivity;
import com.pritanor.android.smartechappinbox.views.fragment.SMTInboxFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SmartechAppInbox {
    public static final Companion Companion = new Companion(null);
    /**
     * Volatile so the unsynchronized first read in getInstance sees an instance fully built by
     * another thread.
     */
    private static volatile SmartechAppInbox INSTANCE = null;
    /**
     * Weak so the shared instance does not keep the context alive; each use calls get() and skips
     * its work when the referent is gone.
     */
    private final WeakReference<Context> context;
    private final String TAG;
    /**
     * False until initAppInboxSDK sets it; it gates the request-builder fetch and the background
     * initialization job.
     */
    private boolean isSMTAppInboxEnabled;
    /**
     * Starts true in the constructor, so events count as enabled until initAppInboxSDK reads the
     * setting.
     */
    private boolean isSMTAppInboxEventEnabled;

    @Keep
    public static final class Companion {
        private Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private final SmartechAppInbox buildInstance(WeakReference<Context> weakReference) {
            return new SmartechAppInbox(weakReference, null);
        }

        // Double-checked locking around the shared instance.
        public final SmartechAppInbox getInstance(WeakReference<Context> weakReference) {
            SmartechAppInbox instance = SmartechAppInbox.INSTANCE;
            if (instance == null) {
                synchronized (SmartechAppInbox.class) {
                    // The second read inside the lock stops two threads that both saw null from
                    // building two instances.
                    instance = SmartechAppInbox.INSTANCE;
                    if (instance == null) {
                        instance = SmartechAppInbox.Companion.buildInstance(weakReference);
                        SmartechAppInbox.INSTANCE = instance;
                    }
                }
            }
            // Once an instance exists the weakReference argument is ignored, so the stored context
            // stays the one from the first call.
            return instance;
        }
    }

    private SmartechAppInbox(WeakReference<Context> weakReference) {
        this.context = weakReference;
        String name = SmartechAppInbox.class.getName();
        this.TAG = name;
        this.isSMTAppInboxEventEnabled = true;
    }

    public SmartechAppInbox(WeakReference<Context> reference, DefaultConstructorMarker marker) {
        this(reference);
    }

    public final void displayAppInbox(Context context) {
        try {
            // No intent flags are added; any exception from startActivity is caught and logged.
            context.startActivity(new Intent(context, SMTInboxActivity.class));
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }

    /**
     * Returns null when the context has been cleared but an empty list when the provider throws,
     * so callers must handle both.
     */
    public final ArrayList<SMTInboxMessageData> getAppInboxMessages(SMTAppInboxMessageType messageType) {
        Context context = this.context.get();
        ArrayList<SMTInboxMessageData> messages = null;
        if (context != null) {
            try {
                messages = SMTAppInboxDataProvider.Companion.getInstance(context).getAppInboxMessage(messageType);
            } catch (Throwable e) {
                SMTLogger.INSTANCE.printStackTrace(e);
                return new ArrayList<>();
            }
        }
        return messages;
    }

    public final void displayAppInbox(FragmentActivity fragmentActivity, int containerId) {
        // Zero or negative ids are rejected before the fragment manager is touched; for example,
        // containerId 0 only logs an error.
        if (containerId <= 0) {
            SMTLogger.INSTANCE.e(this.TAG, "Please provide valid container id.");
            return;
        }
        try {
            addInBoxFragment(fragmentActivity, containerId);
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }

    /**
     * Same null-versus-empty behaviour as the message-type overload, filtered by category names
     * instead.
     */
    public final ArrayList<SMTInboxMessageData> getAppInboxMessages(ArrayList<String> category) {
        Context context = this.context.get();
        ArrayList<SMTInboxMessageData> messages = null;
        if (context != null) {
            try {
                messages = SMTAppInboxDataProvider.Companion.getInstance(context).getAppInboxMessage(category);
            } catch (Throwable e) {
                SMTLogger.INSTANCE.printStackTrace(e);
                return new ArrayList<>();
            }
        }
        return messages;
    }

    public final void getAppInboxMessages(SMTAppInboxRequestBuilder request) {
        // Only this overload checks the enabled flag; it returns nothing, so any result must come
        // through the provider call.
        if (this.isSMTAppInboxEnabled) {
            Context context = this.context.get();
            if (context != null) {
                try {
                    SMTAppInboxDataProvider.Companion.getInstance(context).getAppInboxMessagesData(request);
                } catch (Throwable e) {
                    SMTLogger.INSTANCE.printStackTrace(e);
                }
            }
        } else {
            SMTLogger.INSTANCE.e(this.TAG, "SmartechAppInbox SDK is not initialized.");
        }
    }

    private final void addInBoxFragment(FragmentActivity fragmentActivity, int containerId) {
        try {
            Fragment fragment = new SMTInboxFragment();
            Bundle bundle = new Bundle();
            // The embedded fragment gets disableBack set to true in its arguments; the activity
            // path in displayAppInbox(Context) passes no such bundle.
            bundle.putBoolean("disableBack", true);
            fragment.setArguments(bundle);
            // Added under the tag "InBox" and committed without a back-stack entry.
            fragmentActivity.getSupportFragmentManager().beginTransaction().add(containerId, fragment, "InBox").commit();
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }

    public static final SmartechAppInbox getInstance(WeakReference<Context> weakReference) {
        return Companion.getInstance(weakReference);
    }

    // Runs on a worker thread: stores the SDK version, fetches messages and drops expired ones.
    private static void runInitialization(Context context, SmartechAppInbox smartechAppInbox) {
        try {
            // Storing the version has its own try, so a preference failure does not stop the fetch
            // below.
            SMTPreferenceHelper.Companion.getAppPreferenceInstance(context, null).setString("smt_inbox_sdk_version", "3.5.1");
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
        // An exception from the fetch is not caught in this method, so it would skip
        // validateNotificationTTL.
        SMTAppInboxDataProvider.Companion.getInstance(context).fetchAppInboxMessages();
        smartechAppInbox.validateNotificationTTL();
    }

    private final void validateNotificationTTL() {
        // Uses the instance's stored weak context rather than the one passed to runInitialization,
        // so it does nothing once that reference is cleared.
        Context context = this.context.get();
        if (context != null) {
            try {
                SMTAppInboxDataProvider.Companion.getInstance(context).validateNotificationsTTL();
            } catch (Throwable e) {
                SMTLogger.INSTANCE.printStackTrace(e);
            }
        }
    }

    /**
     * Unlike the message getters, this never returns null: a null category list, a cleared context
     * or an exception all yield an empty list.
     */
    public final ArrayList<SMTInboxCategory> getAppInboxCategoryList() {
        Context context = this.context.get();
        if (context != null) {
            try {
                ArrayList<SMTInboxCategory> category = SMTAppInboxDataProvider.Companion.getInstance(context).getCategory();
                if (category != null) {
                    return category;
                }
            } catch (Throwable e) {
                SMTLogger.INSTANCE.printStackTrace(e);
                return new ArrayList<>();
            }
        }
        return new ArrayList<>();
    }

    public final SMTInboxMessageData getAppInboxMessageById(String trId) {
        try {
            // Both getInstance calls receive the WeakReference itself, not its referent; the
            // message is looked up by trId together with the current user identity.
            String userIdentity = Smartech.Companion.getInstance(this.context).getUserIdentity();
            return SMTAppInboxDatabaseService.Companion.getInstance(this.context).getInboxMessageByIdAndIdentity(trId, userIdentity);
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
            return null;
        }
    }

    public final int getAppInboxMessageCount(SMTAppInboxMessageType type) {
        try {
            // type.getValue() converts the enum into the value the database service counts by; any
            // failure returns 0, the same result as no messages.
            return SMTAppInboxDatabaseService.Companion.getInstance(this.context).getInboxMessageCount$SmartechAppInbox_prodRelease(type.getValue());
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
            return 0;
        }
    }

    public final WeakReference<Context> getContext() {
        return this.context;
    }

    public final void initAppInboxSDK(Context context, SMTAppInboxData smtAppInboxData) {
        try {
            // Both flags are assigned before the settings are saved, so a failure in
            // saveInboxSettings still leaves them updated.
            this.isSMTAppInboxEnabled = smtAppInboxData.isSMTAppInboxEnabled();
            this.isSMTAppInboxEventEnabled = smtAppInboxData.isSMTAppInboxEventEnabled();
            SMTInboxUtility.INSTANCE.saveInboxSettings(context, smtAppInboxData);
            if (this.isSMTAppInboxEnabled) {
                // When the inbox is disabled no background job runs and no messages are fetched;
                // the job captures the context passed here.
                SMTThreadPoolManager.INSTANCE.getInstance().execute(() -> runInitialization(context, this));
            }
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }

    public final boolean isAppInboxEnabled() {
        return this.isSMTAppInboxEnabled;
    }

    public final boolean isAppInboxEventEnabled() {
        return this.isSMTAppInboxEventEnabled;
    }

    public final void markMessageAsClicked(String deeplinkPath, SMTInboxMessageData payload) {
        try {
            Context context = this.context.get();
            if (context != null) {
                // The provider records the click before the handler acts on the deeplink and
                // payloads; if the provider throws, the handler is not called.
                SMTAppInboxDataProvider.Companion.getInstance(context).markMessageAsClicked(payload, deeplinkPath);
                SMTInboxNotificationHandler.INSTANCE.handleNotificationClick(context, deeplinkPath, payload.getSmtCustomPayload(), payload.getSmtJsonPayload());
            }
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
    }

    public final void markMessageAsDismissed(SMTInboxMessageData payload) {
        Context context = this.context.get();
        if (context != null) {
            try {
                // Dismissal is delegated without any status check, unlike markMessageAsViewed.
                SMTAppInboxDataProvider.Companion.getInstance(context).markMessageAsDismissed(payload);
            } catch (Throwable e) {
                SMTLogger.INSTANCE.printStackTrace(e);
            }
        }
    }

    public final void markMessageAsViewed(SMTInboxMessageData payload) {
        Context context = this.context.get();
        if (context != null) {
            try {
                // Only a message whose status maps to a value no greater than DELIVERED is marked
                // viewed, so a message already at a higher status value is left unchanged.
                if (SMTInboxUtility.INSTANCE.getIntInboxStatusFromString(payload.getSmtPayload().getStatus()) <= SMTInboxMessageStatus.DELIVERED.getValue()) {
                    SMTAppInboxDataProvider.Companion.getInstance(context).markMessageAsViewed(payload);
                }
            } catch (Throwable e) {
                SMTLogger.INSTANCE.printStackTrace(e);
            }
        }
    }

    public final Spanned parseHtml(String html) {
        try {
            return SMTInboxUtility.INSTANCE.parseHtml(html);
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
            // Returns null on failure, so callers must check the result before using it as text.
            return null;
        }
    }
}
