package com.pritanor.android.smartechappinbox.cache;

import android.content.Context;
import android.net.Uri;

import com.pritanor.android.logger.SMTLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Stores app inbox media in "app_inbox_cache" under the app's files directory. Once the tracked
 * total passes the quota, it deletes files oldest first.
 */
public final class SMTMediaCache {
    private final Context context;
    private final String TAG = SMTMediaCache.class.getSimpleName();
    private final File cacheDir;
    /**
     * Quota in bytes: 50 * 1024 * 1024 = 52,428,800. The int product fits, so nothing overflows
     * before it is widened to long.
     */
    private final long CACHE_QUOTA = 50 * 1024 * 1024;
    /**
     * Running total of cached bytes. Zero means not computed yet and makes getCacheSize rescan the
     * listed files.
     */
    private long cacheSize;

    public SMTMediaCache(Context context) {
        this.context = context;
        cacheDir = new File(context.getFilesDir().toString() + File.separator + "app_inbox_cache");
        // Created once here. The copy and download methods write into it without checking that it
        // exists.
        if (!cacheDir.exists())
            cacheDir.mkdir();
    }

    /**
     * Cache's the file from the local path and stores at smartech's directory
     *
     * @param path     -> path to cache
     * @param fileName -> cache file name to be cached
     */
    public void cacheFromLocalPath(String path, String fileName) {
        // The copy runs on a new thread, so this returns before the file exists. Failures are only
        // logged.
        new Thread(() -> {
            try {
                FileInputStream inputStream = new FileInputStream(new File(path));
                byte[] buffer = new byte[1024];
                int size;
                // Same directory as cacheDir, with fileName appended as given and no prefix.
                String cachePath = context.getFilesDir().toString() + File.separator + "app_inbox_cache" + File.separator + fileName;
                SMTLogger.INSTANCE.i(TAG, "cachePath: " + cachePath);
                File file = new File(cachePath);
                file.createNewFile();
                FileOutputStream outputStream = new FileOutputStream(file);
                if (!file.canWrite()) {
                    file.setWritable(true);
                }
                // read returns -1 at end of stream. The loop also stops on a zero-byte read.
                while ((size = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, size);
                }
                inputStream.close();
                outputStream.close();
                // Marked read-only once written. freeUpCache makes it writable again before
                // deleting it.
                file.setReadOnly();
                // The quota is checked after each finished write, so the directory can briefly
                // hold more than the quota.
                ensureCacheQuota();
                SMTLogger.INSTANCE.i(TAG, "isCached:  " + isCached(cachePath) + " ---> " + cachePath);
            } catch (Throwable e) {
                SMTLogger.INSTANCE.printStackTrace(e);
                SMTLogger.INSTANCE.e(TAG, "Couldn't cache the file due to: " + e);
            }
        }).start();
    }

    /**
     * Cache's the file from the server and returns the final cache path to store
     *
     * @param url    -> url to cache
     * @param prefix -> prefix name to be assigned
     */
    public String cacheIt(URL url, String prefix) {
        // The path is computed and returned right away while the download runs in the background.
        // The file may be absent or only partly written when the caller reads it.
        final String cachePath = getPossiblePath(url,prefix);
        new Thread(() -> {
            InputStream inputStream;
            try {
                inputStream = url.openStream();
                byte[] buffer = new byte[1024];
                int size;
                try {
                    File file = new File(cachePath);
                    file.createNewFile();
                    FileOutputStream os = new FileOutputStream(file);
                    if (!file.canWrite()) {
                        file.setWritable(true);
                    }
                    while ((size = inputStream.read(buffer)) > 0) {
                        SMTLogger.INSTANCE.d(TAG, "file download at " + file.length());
                        os.write(buffer, 0, size);
                    }
                    inputStream.close();
                    os.close();
                    file.setReadOnly();
                    ensureCacheQuota();
                } catch (Throwable e) {
                    // A partly written file would count as cached, so it goes.
                    new File(cachePath).delete();
                    SMTLogger.INSTANCE.printStackTrace(e);
                }
            } catch (Throwable e) {
                SMTLogger.INSTANCE.printStackTrace(e);
            }
        }).start();
        // Returned before the download thread has finished.
        return cachePath;
    }

    /**
     * Returns name from the given url
     *
     * @param url -> url to be used
     * @return -> name after last slash
     */
    public String getNameFromUrl(URL url) {
        // A null URL gives an empty name. Uri.getLastPathSegment returns null for a URL with no
        // path segment. For a path ending /img/b.png the name is b.png.
        return url == null ? "" : Uri.parse(url.toString()).getLastPathSegment();
    }

    /**
     * Deletes files oldest first while the tracked cacheSize is still over the quota.
     */
    private void freeUpCache(File[] cachedFiles) {
        if (cachedFiles != null && cachedFiles.length > 0) {
            try {
                //We need to sort the array based on last modified date
                Arrays.sort(cachedFiles, new Comparator<File>() {
                    public int compare(File o1, File o2) {
                        if (o1.lastModified() < o2.lastModified()) {
                            return -1;
                        } else if (o1.lastModified() == o2.lastModified()) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                });

                for (int i = 0; i < cachedFiles.length; i++) {
                    try {
                        // Stops once the tracked size is within the quota.
                        if (cacheSize > CACHE_QUOTA) {
                            long currentFileSize = cachedFiles[i].length();
                            // Clears the read-only flag set after caching before deleting.
                            cachedFiles[i].setWritable(true);
                            cachedFiles[i].delete();
                            // The length is read before deletion because a deleted file reports 0.
                            cacheSize = cacheSize - currentFileSize;
                        } else {
                            break;
                        }
                    } catch (Throwable e) {
                        SMTLogger.INSTANCE.printStackTrace(e);
                        SMTLogger.INSTANCE.e(TAG, e.toString());
                    }
                }
            } catch (Throwable e) {
                SMTLogger.INSTANCE.printStackTrace(e);
            }
        }
    }

    /**
     * Tells whether a file exists at the given cache path
     *
     * @param path -> absolute file path
     */
    public boolean isCached(String path) {
        // Checks existence only, so a file still being written counts as cached.
        boolean status = false;
        try {
            File file = new File(path);
            if (file.exists()) {
                status = true;
            }
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }
        return status;
    }

    /**
     * Returns the cache size, computing it from the given files when it is not known yet
     *
     * @param files -> all the files present the cached directory
     * @return -> cache size
     */
    private long getCacheSize(File[] files) {

        // Any positive total is returned without rescanning. Only zero triggers a fresh sum.
        if (cacheSize > 0) {
            return cacheSize;
        }
        long size = 0;
        // listFiles returns null when the directory cannot be listed. The resulting exception is
        // caught in ensureCacheQuota.
        for (File file : files) {
            if (file.exists()) {
                size += file.length();
            }
        }
        cacheSize = size;
        return cacheSize;
    }

    /**
     * Responsible to free up space according the cache quota
     */
    private synchronized void ensureCacheQuota() {

        try {
            // Listed once. The same array is reused in every purge round, including entries
            // already deleted.
            File[] files = cacheDir.listFiles();
            // Summed afresh from this listing, so files cached since the last check count.
            cacheSize = 0;
            // Loops while the tracked total exceeds 52,428,800 bytes.
            while (getCacheSize(files) > CACHE_QUOTA) {
                SMTLogger.INSTANCE.i(TAG, "purging old files");
                freeUpCache(files);
                SMTLogger.INSTANCE.i(TAG, "cache size after purge is " + getCacheSize(files));
            }
        } catch (Throwable e) {
            SMTLogger.INSTANCE.printStackTrace(e);
        }

    }

    /**
     * Cache dir + prefix + last URL segment. For example, prefix "img_" and name "b.png" give
     * .../app_inbox_cache/img_b.png. The same URL and prefix always map to the same file.
     */
    public String getPossiblePath(URL url, String prefix) {
        return context.getFilesDir().toString() + File.separator + "app_inbox_cache" + File.separator + prefix + getNameFromUrl(url);
    }
}
