/*
 * Shows and hides a blocking progress dialog built in code. showProgress returns the dialog so the
 * caller can later hand it to dismissProgress.
 */
package com.pritanor.android.smartechappinbox.views

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.pritanor.android.logger.SMTLogger

object SMTViewUtils {

    /**
     * Shows a dialog that cannot be cancelled, with a spinner and the message beside it.
     */
    fun showProgress(context: Context, message: String): AlertDialog {
        // 16 dp converted to pixels with the screen density; at density 2.0 this gives 32 px.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.HORIZONTAL
        layout.gravity = Gravity.CENTER_VERTICAL
        layout.setPadding(padding, padding, padding, padding)
        layout.addView(ProgressBar(context))
        val text = TextView(context)
        text.text = message
        text.setPadding(padding, 0, 0, 0)
        layout.addView(text)
        // setCancelable(false) ignores the back key and outside taps, so only dismissProgress or
        // the caller closes the dialog.
        val dialog = AlertDialog.Builder(context).setView(layout).setCancelable(false).create()
        dialog.show()
        return dialog
    }

    fun dismissProgress(dialog: AlertDialog?) {
        try {
            // A null or already hidden dialog is skipped, and a dismiss that throws, for example
            // after its window is gone, is only logged.
            if (dialog?.isShowing == true) dialog.dismiss()
        } catch (t: Throwable) {
            SMTLogger.printStackTrace(t)
        }
    }
}
