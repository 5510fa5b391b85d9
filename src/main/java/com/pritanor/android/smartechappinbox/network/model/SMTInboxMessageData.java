/*
 * An inbox message model that a download task fills in. It holds a parsed SMTPayload whose type
 * and media URL drive the download, plus raw custom and JSON payload strings, source identifiers,
 * inbox and in-progress flags, an identity, and the download status and local media path that the
 * task writes back. It is Parcelable: writeToParcel and the Parcel constructor must handle the
 * same values in the same order, and CREATOR rebuilds instances through that constructor. The
 * string setters accept null, so most getters can return null even though the fields start as
 * empty strings.
 */
package com.pritanor.android.smartechappinbox.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Parcelable inbox message. Only smtCustomPayload, smtSrc, source, the two flags, mMediaLocalPath,
 * identity and the payload's trid cross a parcel. After unparcelling, smtPayload is a fresh default
 * that holds only that trid, smtJsonPayload is null and mDownloadStatus is 0. The default payload mask 131071 is 0x1FFFF, one bit for each
 * of the 17 arguments.
 */
public final class SMTInboxMessageData implements Parcelable {

    /**
     * Payload Model
     *
     */

    // All 17 payload arguments take their defaults
    @NonNull
    private SMTPayload smtPayload = new SMTPayload(null, null, null, null, null,
            null, null, null, 0L, null, null, null,
            null, null, null, null, null, 131071, null);

    /**
     * Starts empty, but setSmtCustomPayload and unparcelling can both leave it null.
     */
    @NonNull
    private String smtCustomPayload = "";

    /**
     * No initializer, so this is null until set, and it is neither parcelled nor shown by
     * toString.
     */
    private String smtJsonPayload;


    @NonNull
    private String smtSrc = "";

    @NonNull
    private String source = "";

    private boolean mIsForInbox = false;

    private boolean mIsDownloadInProgress = false;

    /**
     * Defaults to 0 and is not parcelled, so an unparcelled message always starts at 0 whatever
     * status it had before.
     */
    private int mDownloadStatus;

    private String mMediaLocalPath = "";

    private String identity = "";


    public SMTInboxMessageData() {

    }

    public SMTInboxMessageData(@NotNull Parcel parcel) {
        // Calling this() first runs the field initializers, so the default smtPayload exists
        // before setTrid is called on it below.
        this();
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // readString returns null where null was written, so these string fields can come back
        // null.
        this.smtCustomPayload = parcel.readString();
        this.smtSrc = parcel.readString();
        this.source = parcel.readString();
        // Boolean.TRUE.equals turns a null or non-Boolean value into false rather than throwing.
        this.mIsForInbox = Boolean.TRUE.equals(parcel.readValue(Boolean.TYPE.getClassLoader()));
        this.mIsDownloadInProgress = Boolean.TRUE.equals(parcel.readValue(Boolean.TYPE.getClassLoader()));
        this.mMediaLocalPath = parcel.readString();
        // String.valueOf maps a null read to the four-letter text "null", so identity and trid are
        // never null after unparcelling.
        this.identity = String.valueOf(parcel.readString());
        this.smtPayload.setTrid(String.valueOf(parcel.readString()));
    }

    public final void setSmtCustomPayload(@Nullable String smtCustomPayload) {
        this.smtCustomPayload = smtCustomPayload;
    }

    public final void setSmtJsonPayload(@Nullable String smtJsonPayload) {
        this.smtJsonPayload = smtJsonPayload;
    }

    public final void setSmtSrc(@Nullable String smtSrc) {
        this.smtSrc = smtSrc;
    }

    public final void setSource(@Nullable String source) {
        this.source = source;
    }

    public final void setSmtPayload(@NonNull SMTPayload smtPayload) {
        Intrinsics.checkNotNullParameter(smtPayload, "<set-?>");
        this.smtPayload = smtPayload;
    }

    public final void setMDownloadStatus(int mDownloadStatus) {
        this.mDownloadStatus = mDownloadStatus;
    }

    public final void setMIsDownloadInProgress(boolean mIsDownloadInProgress) {
        this.mIsDownloadInProgress = mIsDownloadInProgress;
    }

    public final void setMIsForInbox(boolean mIsForInbox) {
        this.mIsForInbox = mIsForInbox;
    }

    public final void setMMediaLocalPath(@Nullable String mMediaLocalPath) {
        this.mMediaLocalPath = mMediaLocalPath;
    }

    @Nullable
    public final String getSmtCustomPayload() {
        return smtCustomPayload;
    }

    @Nullable
    public final String getSmtJsonPayload() {
        return smtJsonPayload;
    }

    @Nullable
    public final String getSmtSrc() {
        return smtSrc;
    }

    @Nullable
    public final String getSource() {
        return source;
    }

    /**
     * Never null: the field initializer, the checked setter and the Parcel constructor all leave a
     * non-null payload.
     */
    public final SMTPayload getSmtPayload() {
        return smtPayload;
    }

    public final int getMDownloadStatus() {
        return mDownloadStatus;
    }

    public final boolean getMIsDownloadInProgress() {
        return mIsDownloadInProgress;
    }

    public final boolean getMIsForInbox() {
        return mIsForInbox;
    }

    public final String getIdentity() {
        return identity;
    }

    public final String getMMediaLocalPath() {
        return mMediaLocalPath;
    }

    /**
     * Unlike the other string setters, this one rejects null.
     */
    public final void setIdentity(@NonNull String identity) {
        Intrinsics.checkNotNullParameter(identity, "<set-?>");
        this.identity = identity;
    }

    @NotNull
    @Override
    public String toString() {
        // smtJsonPayload is left out, so a log line does not show whether the raw JSON is present.
        return "SMTInboxMessageData(smtPayload=" + smtPayload
                + ", smtCustomPayload=" + smtCustomPayload
                + ", smtSrc=" + smtSrc
                + ", source=" + source
                + ", mIsForInbox=" + mIsForInbox
                + ", mIsDownloadInProgress=" + mIsDownloadInProgress
                + ", mDownloadStatus=" + mDownloadStatus + ","
                + " mMediaLocalPath=" + mMediaLocalPath
                + ", identity=" + identity
                + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The name "parcel" given here is the one reported if dest is null.
        Intrinsics.checkNotNullParameter(dest, "parcel");
        dest.writeString(this.smtCustomPayload);
        dest.writeString(this.smtSrc);
        dest.writeString(this.source);
        // writeValue boxes each flag so that the constructor's readValue gets a Boolean back in
        // the same position.
        dest.writeValue(this.mIsForInbox);
        dest.writeValue(this.mIsDownloadInProgress);
        dest.writeString(this.mMediaLocalPath);
        dest.writeString(this.identity);
        // Eight values are written in total; adding a field means writing and reading it at the
        // same position in both places, or every later value is shifted.
        dest.writeString(this.smtPayload.getTrid());
    }

    public static final CREATOR CREATOR = new CREATOR(null);

    /**
     * Android's Parcelable mechanism looks up a public static field named CREATOR to rebuild
     * instances from a Parcel.
     */
    public static final class CREATOR implements Parcelable.Creator<SMTInboxMessageData> {

        private CREATOR() {
        }

        public CREATOR(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public SMTInboxMessageData createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new SMTInboxMessageData(parcel);
        }

        @Override
        public SMTInboxMessageData[] newArray(int size) {
            // The array comes back filled with nulls for the framework to populate.
            return new SMTInboxMessageData[size];
        }
    }
}
