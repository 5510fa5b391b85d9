/*
 * Reuses the plain file download, then decodes only the image header with inJustDecodeBounds,
 * which reads the dimensions without allocating pixels. A file that yields no positive width and
 * height, such as an HTML page served with 200, is deleted, and null is returned as for a failed
 * download.
 */
package com.pritanor.android.smartechappinbox.mediadownloader;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Downloads an image like SMTFileDownloader, and keeps it only when it decodes as an image.
 */
public final class SMTImageDownloader extends SMTFileDownloader {

    public SMTImageDownloader(Context context, String url, String type, boolean isForInbox) {
        super(context, url, type, isForInbox);
    }

    @Override
    public String download() {
        String path = super.download();
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            new File(path).delete();
            return null;
        }
        return path;
    }
}
