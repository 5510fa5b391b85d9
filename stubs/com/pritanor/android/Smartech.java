// Stand-in for the host app's core SDK entry point (not served by any registry): only the members
// that the inbox module calls. The user identity is the one the host keeps in its preferences.
package com.pritanor.android;

import android.content.Context;

import com.pritanor.android.preference.SMTPreferenceHelper;

import java.lang.ref.WeakReference;

public final class Smartech {
    public static final String KEY_USER_IDENTITY = "smt_user_identity";
    public static final Companion Companion = new Companion();
    private static volatile Smartech INSTANCE;
    private final WeakReference<Context> context;

    private Smartech(WeakReference<Context> context) {
        this.context = context;
    }

    public static Smartech getInstance(WeakReference<Context> context) {
        return Companion.getInstance(context);
    }

    /** The identity the host app keeps, "" before it has one. */
    public String getUserIdentity() {
        Context ctx = context.get();
        return ctx == null ? "" : SMTPreferenceHelper.Companion.getAppPreferenceInstance(ctx, null).getString(KEY_USER_IDENTITY, "");
    }

    public static final class Companion {
        private Companion() {
        }

        public Smartech getInstance(WeakReference<Context> context) {
            if (INSTANCE == null) {
                synchronized (Smartech.class) {
                    if (INSTANCE == null) {
                        INSTANCE = new Smartech(context);
                    }
                }
            }
            return INSTANCE;
        }
    }
}
