/*
 * Fetches one URL over HTTP on the calling thread and streams the body into a file whose name is
 * built from the type, the URL's hash and the URL's last path segment. A non-200 answer returns
 * null without touching disk. Any exception, whether opening the directory, connecting or writing,
 * deletes the partly written file and returns null.
 */
package com.pritanor.android.smartechappinbox.mediadownloader;

import android.content.Context;
import android.net.Uri;

import com.pritanor.android.logger.SMTLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one media URL into the app's files directory, under "inbox_media" for inbox messages
 * and "media" otherwise. Runs on the calling thread.
 */
public class SMTFileDownloader {

    private final String TAG = SMTFileDownloader.class.getSimpleName();
    private final Context context;
    private final String url;
    private final String type;
    private final boolean isForInbox;

    public SMTFileDownloader(Context context, String url, String type, boolean isForInbox) {
        this.context = context;
        this.url = url;
        this.type = type;
        this.isForInbox = isForInbox;
    }

    /**
     * Returns the local file's path, or null when the URL is empty, the server does not answer
     * 200 or the copy fails.
     */
    public String download() {
        if (url == null || url.length() == 0) {
            return null;
        }
        File file = null;
        try {
            // isForInbox only picks the folder. The file name is the same in either folder.
            File dir = new File(context.getFilesDir(), isForInbox ? "inbox_media" : "media");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The same URL always maps to the same file, so a second download replaces the first.
            file = new File(dir, type + "_" + Integer.toHexString(url.hashCode()) + "_" + Uri.parse(url).getLastPathSegment());
            // The file name is made before connecting. For a URL ending in /b.png and type image,
            // it is image_, then the hex of the URL's hashCode, then _b.png. A URL with no path
            // segment gives a null last segment, which is written as the text null.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any code other than 200 counts as a failure. HttpURLConnection follows
                // same-protocol redirects itself, so only the answers it does not follow end up
                // here.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    SMTLogger.INSTANCE.e(TAG, "Media download failed with " + connection.getResponseCode() + " for " + url);
                    return null;
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int size;
                    // Copies in 8 KB chunks until read reports the end of the stream.
                    while ((size = in.read(buffer)) > 0) {
                        out.write(buffer, 0, size);
                    }
                }
            } finally {
                // This runs on every exit from the inner try, including the non-200 return, so the
                // connection is always released.
                connection.disconnect();
            }
            return file.getAbsolutePath();
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
            // file is still null when the failure comes before the name is built. After that
            // point, the partial file is removed so no truncated media stays on disk.
            if (file != null) {
                file.delete();
            }
            return null;
        }
    }
}
