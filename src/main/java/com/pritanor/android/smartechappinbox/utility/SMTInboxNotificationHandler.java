package com.pritanor.android.smartechappinbox.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pritanor.android.SMTActivityLifecycleCallback;
import com.pritanor.android.deeplink.SMTDeepLinkHandler;
import com.pritanor.android.logger.SMTLogger;
import com.pritanor.android.preference.SMTPreferenceHelper;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/**
 * Singleton that routes an inbox message click to the host app, tagged with the AppInbox source.
 */
public final class SMTInboxNotificationHandler {

    private static final String SMT_DEEPLINK_SOURCE_APP_INBOX = "AppInbox";

    public static final SMTInboxNotificationHandler INSTANCE = new SMTInboxNotificationHandler();

    private SMTInboxNotificationHandler() {
    }

    private static final String TAG = SMTInboxNotificationHandler.class.getSimpleName();

    /**
     * With no deeplink the click is only logged. In the foreground the deeplink is sent as a
     * broadcast; otherwise the app is launched with the deeplink and payloads as extras.
     */
    public final void handleNotificationClick(Context context, String deeplink, String customPayloadString, String notificationPayload) {
        Intrinsics.checkNotNullParameter(context, "context");

        // Check if the deeplink is null or empty
        if (deeplink == null || deeplink.length() == 0) {
            SMTLogger.INSTANCE.i(TAG, "Deeplink is empty.");
        } else {
            if (SMTActivityLifecycleCallback.Companion.getInstance().isAppInForeground()) {
                // Send broadcast intent with deeplink and custom payload data
                SMTDeepLinkHandler.INSTANCE.smtSendBroadcast(context,
                        SMTDeepLinkHandler.INSTANCE.getSmtDeeplinkBroadcastIntent(context, deeplink, customPayloadString,notificationPayload,SMT_DEEPLINK_SOURCE_APP_INBOX),SMT_DEEPLINK_SOURCE_APP_INBOX);

            } else {
                // If the app is not in the foreground, set a flag and launch the app with deeplink and custom payload
                SMTPreferenceHelper preferenceHelper = SMTPreferenceHelper.Companion.getAppPreferenceInstance(context, null);
                // Set before launching so the started app can tell this start came from a
                // notification click.
                preferenceHelper.setBoolean("is_launched_from_notification", true);

                launchAppOnNotificationClick(context, deeplink, customPayloadString,notificationPayload);
            }
        }

    }

    /**
     * Launches the package's launcher activity in a fresh task. Any failure is logged, including
     * custom payload text that is not a JSON object.
     */
    private final void launchAppOnNotificationClick(Context context, String deeplink, String customPayload,String smtPayload) {
        try {
            // Obtain the launch intent for the app using the packageManager
            PackageManager packageManager = context.getPackageManager();
            Intent launchIntent = packageManager != null ? packageManager.getLaunchIntentForPackage(context.getPackageName()) : null;
            if (launchIntent != null) {
                // CLEAR_TASK only works together with NEW_TASK. It clears the existing task so the
                // launcher activity starts at the root.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            // Create a bundle to hold extras
            Bundle bundle = new Bundle();

            // Add extras to the launch intent using the bundle
            if (deeplink != null) {
                // The deeplink is stored under two keys with the same value.
                bundle.putString("clickDeepLinkPath", deeplink);
                bundle.putString("smtDeeplink", deeplink);
            }

            if (customPayload != null) {
                // Add custom payload to extras
                String customJson = new JSONObject(customPayload).toString();
                bundle.putString("clickCustomPayload", customJson);
                bundle.putString("smtCustomPayload", customJson);
            }
            // The source is always set, even when there is no deeplink or payload.
            bundle.putString("smtDeeplinkSource", SMT_DEEPLINK_SOURCE_APP_INBOX);

            if (smtPayload != null) {
                try {
                    bundle.putString("smtPayload", smtPayload);
                } catch (Throwable error) {
                    SMTLogger.INSTANCE.printStackTrace(error);
                }
            }

            // Set extras to the launch intent
            if (launchIntent != null) {
                launchIntent.putExtras(bundle);
            }

            // Start the app activity with the launch intent using the context
            context.startActivity(launchIntent);

        } catch (Throwable error) {
            SMTLogger.INSTANCE.printStackTrace(error);
        }


    }
}
