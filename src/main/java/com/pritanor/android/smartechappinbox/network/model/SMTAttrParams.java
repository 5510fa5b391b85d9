/*
 * A mutable model of four attribution strings attached to a message. Its toString labels them with
 * double-underscore keys (__sta, __stm_id, __stm_medium, __stm_source). The constructor and every
 * setter reject null through Intrinsics.checkNotNullParameter, so the getters never return null.
 * The no-argument constructor and the mask constructor fill the fields with empty strings by
 * default.
 */
package com.pritanor.android.smartechappinbox.network.model;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SMTAttrParams {

    /**
     * SMTAttrParams Model
     *
     */

    /**
     * __sta variable
     */
    private String sta;

    /**
     * __stm_id variable
     */
    private String stmId;

    /**
     * __stm_medium variable
     */
    private String stmMedium;

    /**
     * __stm_source variable
     */
    private String stmSource;



    /**
     * All four attributes start as empty strings, the same as passing mask 0x0F to the mask
     * constructor.
     */
    public SMTAttrParams() {
        this("", "", "", "");
    }

    public SMTAttrParams(@NonNull String sta, @NonNull String stmId, @NonNull String stmMedium, @NonNull String stmSource) {
        Intrinsics.checkNotNullParameter(sta, "sta");
        Intrinsics.checkNotNullParameter(stmId, "stmId");
        Intrinsics.checkNotNullParameter(stmMedium, "stmMedium");
        Intrinsics.checkNotNullParameter(stmSource, "stmSource");
        this.sta = sta;
        this.stmId = stmId;
        this.stmMedium = stmMedium;
        this.stmSource = stmSource;
    }

    // Each set bit of defaultsMask replaces the matching argument with its default value
    public SMTAttrParams(String sta, String stmId, String stmMedium, String stmSource, int defaultsMask, DefaultConstructorMarker marker) {
        // Example: a mask of 0x0A (bits 2 and 8) sets stmId and stmSource to "" and keeps sta and
        // stmMedium from the arguments.
        this((defaultsMask & 1) != 0 ? "" : sta, (defaultsMask & 2) != 0 ? "" : stmId,
                (defaultsMask & 4) != 0 ? "" : stmMedium, (defaultsMask & 8) != 0 ? "" : stmSource);
    }

    public final void setSta(@NonNull String sta) {
        // A null value throws instead of being stored, which keeps the non-null getters truthful.
        Intrinsics.checkNotNullParameter(sta, "<set-?>");
        this.sta = sta;
    }

    public final void setStmId(@NonNull String stmId) {
        Intrinsics.checkNotNullParameter(stmId, "<set-?>");
        this.stmId = stmId;
    }

    public final void setStmMedium(@NonNull String stmMedium) {
        Intrinsics.checkNotNullParameter(stmMedium, "<set-?>");
        this.stmMedium = stmMedium;
    }

    public final void setStmSource(@NonNull String stmSource) {
        Intrinsics.checkNotNullParameter(stmSource, "<set-?>");
        this.stmSource = stmSource;
    }

    @NonNull
    public final String getSta() {
        return sta;
    }

    @NonNull
    public final String getStmId() {
        return stmId;
    }

    @NonNull
    public final String getStmMedium() {
        return stmMedium;
    }

    @NonNull
    public final String getStmSource() {
        return stmSource;
    }

    @NonNull
    @Override
    public String toString() {
        // Labels use the underscore keys rather than the Java field names, and each value is
        // wrapped in single quotes so that empty strings remain visible in logs.
        return "SMTAttrParams(__sta='" + sta + "',"
                + " __stm_id='" + stmId + "',"
                + " __stm_medium='" + stmMedium + "',"
                + " __stm_source='" + stmSource + "')";
    }


}
