/*
 * A mutable model of one carousel image. It holds the image's texts, deeplink and download URL,
 * plus a local path and an integer download status that start empty and 0 until a download fills
 * them in. The constructor and every string setter reject null through
 * Intrinsics.checkNotNullParameter, so the string getters never return null. Like the other
 * payload models, it has a no-argument constructor and a mask constructor that applies per-field
 * defaults.
 */
package com.pritanor.android.smartechappinbox.network.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class SMTCarousel {

    /**
     * SMTCarousel Model
     *
     */

    /**
     * Image deeplink
     */
    private String imgDeeplink;

    /**
     * msg related to image
     */
    private String imgMsg;

    /**
     * Image Title
     */
    private String imgTitle;

    /**
     * Url to download the image
     */
    private String imgUrl;


    /**
     * Image Local Path
     */
    private String mMediaLocalPath;

    /**
     * Image Download status
     */
    private int mDownloadStatus;

    /**
     * Produces an image with no content, an empty local path and status 0.
     */
    public SMTCarousel() {
        this( "", "", "", "", "", 0);
    }

    /**
     * The checks run before any field is assigned, so a null argument throws and no partly built
     * object is returned.
     */
    public SMTCarousel(@NotNull String imgDeeplink, @NotNull String imgMsg, @NotNull String imgTitle, @NotNull String imgUrl, @NotNull String mMediaLocalPath, int mDownloadStatus) {
        Intrinsics.checkNotNullParameter(imgDeeplink, "imgDeeplink");
        Intrinsics.checkNotNullParameter(imgMsg, "imgMsg");
        Intrinsics.checkNotNullParameter(imgTitle, "imgTitle");
        Intrinsics.checkNotNullParameter(imgUrl, "imgUrl");
        Intrinsics.checkNotNullParameter(mMediaLocalPath, "mMediaLocalPath");
        this.imgDeeplink = imgDeeplink;
        this.imgMsg = imgMsg;
        this.imgTitle = imgTitle;
        this.imgUrl = imgUrl;
        this.mMediaLocalPath = mMediaLocalPath;
        this.mDownloadStatus = mDownloadStatus;
    }

    // Each set bit of defaultsMask replaces the matching argument with its default value
    public SMTCarousel(String imgDeeplink, String imgMsg, String imgTitle, String imgUrl, String mMediaLocalPath, int mDownloadStatus, int defaultsMask, DefaultConstructorMarker marker) {
        // Example: a mask of 0x30 (bits 0x10 and 0x20) keeps the four image fields from the
        // arguments but resets mMediaLocalPath to "" and mDownloadStatus to 0, giving an image
        // that has not been downloaded yet.
        this((defaultsMask & 1) != 0 ? "" : imgDeeplink, (defaultsMask & 2) != 0 ? "" : imgMsg,
                (defaultsMask & 4) != 0 ? "" : imgTitle, (defaultsMask & 8) != 0 ? "" : imgUrl,
                (defaultsMask & 0x10) != 0 ? "" : mMediaLocalPath, (defaultsMask & 0x20) != 0 ? 0 : mDownloadStatus);
    }

    public final void setImgDeeplink(@NotNull String imgDeeplink) {
        Intrinsics.checkNotNullParameter(imgDeeplink, "<set-?>");
        this.imgDeeplink = imgDeeplink;
    }

    public final void setImgMsg(@NotNull String imgMsg) {
        Intrinsics.checkNotNullParameter(imgMsg, "<set-?>");
        this.imgMsg = imgMsg;
    }

    public final void setImgTitle(@NotNull String imgTitle) {
        Intrinsics.checkNotNullParameter(imgTitle, "<set-?>");
        this.imgTitle = imgTitle;
    }

    public final void setImgUrl(@NotNull String imgUrl) {
        Intrinsics.checkNotNullParameter(imgUrl, "<set-?>");
        this.imgUrl = imgUrl;
    }

    public final void setMDownloadStatus(int mDownloadStatus) {
        // Stored as given with no range check; callers decide which integers count as valid
        // statuses.
        this.mDownloadStatus = mDownloadStatus;
    }

    /**
     * Unlike the status setter, this one passes its argument through Intrinsics.checkNotNullParameter first.
     */
    public final void setMMediaLocalPath(@NotNull String mMediaLocalPath) {
        Intrinsics.checkNotNullParameter(mMediaLocalPath, "<set-?>");
        this.mMediaLocalPath = mMediaLocalPath;
    }

    @NotNull
    public final String getImgDeeplink() {
        return imgDeeplink;
    }

    @NotNull
    public final String getImgMsg() {
        return imgMsg;
    }

    @NotNull
    public final String getImgTitle() {
        return imgTitle;
    }

    @NotNull
    public final String getImgUrl() {
        return imgUrl;
    }

    @NotNull
    public final String getMMediaLocalPath() {
        return mMediaLocalPath;
    }

    public final int getMDownloadStatus() {
        return mDownloadStatus;
    }


    @NotNull
    @Override
    public String toString() {
        // Every field is printed, including the local path and status, so log output shows whether
        // this image has been downloaded.
        return "SMTCarousel(imgDeeplink='" + imgDeeplink + "', imgMsg='" + imgMsg + "'," +
                " imgTitle='" + imgTitle + "',"
                + " imgUrl='" + imgUrl + "',"
                + " mMediaLocalPath='" + mMediaLocalPath + "',"
                + " mDownloadStatus=" + mDownloadStatus + ")";
    }


}
