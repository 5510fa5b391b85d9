/*
 * A mutable model of one action button in a message payload, holding a deeplink, a name, a call to
 * action, a configuration string and two integer settings. The constructor and every string setter
 * reject null through Intrinsics.checkNotNullParameter, while the two ints accept any value. The
 * no-argument constructor supplies empty strings and zeros. The mask constructor lets callers take
 * those same defaults for individual fields only.
 */
package com.pritanor.android.smartechappinbox.network.model;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class SMTActionButton {

    /**
     * Payload actionDeeplink variable
     */
    private String actionDeeplink;

    /**
     * Payload actionName variable
     */
    private String actionName;

    /**
     * Payload aTyp variable
     */
    private int aTyp;

    /**
     * Payload callToAction variable
     */
    private String callToAction;

    /**
     * Payload configCtxt variable
     */
    private String configCtxt;

    /**
     * Payload configApp variable
     */
    private int configApp;


    /**
     * Equivalent to passing 0x3F to the mask constructor: four empty strings and both ints 0.
     */
    public SMTActionButton() {
        this("", "", 0, "", "", 0);
    }

    public SMTActionButton(@NotNull String actionDeeplink, @NotNull String actionName, int aTyp, @NotNull String callToAction, @NotNull String configCtxt, int configApp) {
        Intrinsics.checkNotNullParameter(actionDeeplink, "actionDeeplink");
        Intrinsics.checkNotNullParameter(actionName, "actionName");
        Intrinsics.checkNotNullParameter(callToAction, "callToAction");
        Intrinsics.checkNotNullParameter(configCtxt, "configCtxt");
        this.actionDeeplink = actionDeeplink;
        this.actionName = actionName;
        this.aTyp = aTyp;
        this.callToAction = callToAction;
        this.configCtxt = configCtxt;
        this.configApp = configApp;
    }

    // Each set bit of defaultsMask replaces the matching argument with its default value
    public SMTActionButton(String actionDeeplink, String actionName, int aTyp, String callToAction, String configCtxt, int configApp, int defaultsMask, DefaultConstructorMarker marker) {
        // Example: a mask of 0x05 (bits 1 and 4) replaces actionDeeplink with "" and aTyp with 0,
        // while actionName, callToAction, configCtxt and configApp come from the arguments.
        this((defaultsMask & 1) != 0 ? "" : actionDeeplink, (defaultsMask & 2) != 0 ? "" : actionName,
                (defaultsMask & 4) != 0 ? 0 : aTyp, (defaultsMask & 8) != 0 ? "" : callToAction,
                (defaultsMask & 0x10) != 0 ? "" : configCtxt, (defaultsMask & 0x20) != 0 ? 0 : configApp);
    }

    public final void setActionDeeplink(@NonNull String actionDeeplink) {
        // A null argument throws, and "<set-?>" is the parameter name reported in the exception.
        Intrinsics.checkNotNullParameter(actionDeeplink, "<set-?>");
        this.actionDeeplink = actionDeeplink;
    }

    public final void setActionName(@NonNull String actionName) {
        Intrinsics.checkNotNullParameter(actionName, "<set-?>");
        this.actionName = actionName;
    }

    public final void setATyp(int aTyp) {
        // Stored as given; no range check is applied.
        this.aTyp = aTyp;
    }

    public final void setCallToAction(@NonNull String callToAction) {
        Intrinsics.checkNotNullParameter(callToAction, "<set-?>");
        this.callToAction = callToAction;
    }

    public final void setConfigCtxt(@NonNull String configCtxt) {
        Intrinsics.checkNotNullParameter(configCtxt, "<set-?>");
        this.configCtxt = configCtxt;
    }

    public final void setConfigApp(int configApp) {
        this.configApp = configApp;
    }

    @NonNull
    public final String getActionDeeplink() {
        return actionDeeplink;
    }

    @NonNull
    public final String getActionName() {
        return actionName;
    }

    public final int getATyp() {
        return aTyp;
    }

    @NonNull
    public final String getCallToAction() {
        return callToAction;
    }

    @NonNull
    public final String getConfigCtxt() {
        return configCtxt;
    }

    public final int getConfigApp() {
        return configApp;
    }


    @NonNull
    @Override
    public String toString() {
        // The last two fields are labelled config_ctxt and config_oapp here rather than with their
        // Java field names, so log searches must use those labels.
        return "SMTActionButton(actionDeeplink='" + actionDeeplink + "'," + " actionName='" + actionName + "',"
                + " aTyp=" + aTyp + ", callToAction='" + callToAction + "',"
                + " config_ctxt='" + configCtxt + "',"
                + " config_oapp=" + configApp + ")";
    }


}
