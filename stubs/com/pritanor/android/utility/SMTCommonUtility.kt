// Stand-in for the host SDK's shared helpers (not served by any registry): relative times,
// attribution kept from clicked links, and bitmaps from resources and files.
package com.pritanor.android.utility

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import androidx.core.content.ContextCompat
import com.pritanor.android.preference.SMTPreferenceHelper
import java.io.File

object SMTCommonUtility {
    private val ATTRIBUTION_KEYS = arrayOf("__sta", "__stm_id", "__stm_medium", "__stm_source")

    /** "just now", then minutes, hours or days between the two epoch-millisecond times. */
    fun getDifferenceInWords(from: Long, to: Long): String {
        val minutes = (to - from) / 60_000
        return when {
            minutes < 1 -> "just now"
            minutes < 60 -> plural(minutes, "minute")
            minutes < 24 * 60 -> plural(minutes / 60, "hour")
            else -> plural(minutes / (24 * 60), "day")
        }
    }

    private fun plural(count: Long, unit: String) = "$count $unit${if (count == 1L) "" else "s"} ago"

    /** Keeps the link's attribution parameters in the host preferences, for the next events. */
    fun updateAttributionParams(context: Context, link: String?) {
        if (link.isNullOrEmpty()) return
        val uri = Uri.parse(link)
        if (uri.isOpaque) return
        val preferences = SMTPreferenceHelper.getAppPreferenceInstance(context, null)
        for (key in ATTRIBUTION_KEYS) {
            uri.getQueryParameter(key)?.let { preferences.setString(key, it) }
        }
    }

    fun getBitmapFromResId(context: Context, resId: Int): Bitmap? {
        val drawable = ContextCompat.getDrawable(context, resId) ?: return null
        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 1
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 1
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }

    fun loadImageFromLocalStorage(path: String?): Bitmap? =
        if (path.isNullOrEmpty() || !File(path).isFile) null else BitmapFactory.decodeFile(path)
}
