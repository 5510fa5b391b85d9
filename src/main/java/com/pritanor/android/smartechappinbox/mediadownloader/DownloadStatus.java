/*
 * Download outcome codes kept as ints on message and carousel data; getValue gives the number that
 * is written and compared there.
 */
package com.pritanor.android.smartechappinbox.mediadownloader;

/**
 * Outcome of a media download, kept as a message's or carousel item's mDownloadStatus. A value of
 * 0 there means no download has finished yet.
 */
public enum DownloadStatus {
    COMPLETED(1),
    FAILED(2);

    private final int value;

    DownloadStatus(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
