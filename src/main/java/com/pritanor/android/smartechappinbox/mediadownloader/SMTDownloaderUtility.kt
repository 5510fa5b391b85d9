/*
 * Reads a downloaded media file wholly into memory as one byte array.
 */
package com.pritanor.android.smartechappinbox.mediadownloader

import java.io.File

object SMTDownloaderUtility {

    /**
     * The whole file at path; throws when there is none, and the caller logs it.
     */
    fun getGifBytes(path: String): ByteArray = File(path).readBytes()
}
