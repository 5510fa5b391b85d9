/*
 * Abstract card view that renders one inbox message and handles taps on its action buttons.
 * setData must run before any other member touches mNotificationData, which is lateinit;
 * subclasses fill their own widgets in setNotificationData. Buttons of COPY or NORMAL type fill up
 * to three fixed slots in list order. A tap flows through handleActionButtonType into handleClick,
 * which marks the message clicked, repaints the card, hands the click to
 * SMTInboxNotificationHandler and records a READ event.
 */
package com.pritanor.android.smartechappinbox.views

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView

import com.pritanor.android.logger.SMTLogger
import com.pritanor.android.smartechappinbox.R
import com.pritanor.android.smartechappinbox.helpers.SMTAppInboxEventRecorder
import com.pritanor.android.smartechappinbox.network.model.SMTActionButton
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData
import com.pritanor.android.smartechappinbox.utility.SMTInboxActionBtnType
import com.pritanor.android.smartechappinbox.utility.SMTInboxMessageStatus
import com.pritanor.android.smartechappinbox.utility.SMTInboxNotificationHandler

abstract class SMTBaseView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Holds the message currently bound to this card; reading it before setData throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var mNotificationData: SMTInboxMessageData

    fun setData(notification: SMTInboxMessageData){
        this.mNotificationData = notification
    }

    abstract fun setNotificationData(notification: SMTInboxMessageData)

    fun showError(error: String) {
        Toast.makeText(context, error, Toast.LENGTH_LONG).show()
    }

    /**
     * sets background depending upon status of notification
     */
    fun setBackgroundShape() {
        // Only the exact status "delivered" gets the grey background, and every other status,
        // including "clicked", gets the white one.
        if (mNotificationData.getSmtPayload().getStatus() == "delivered") {
            setBackgroundResource(R.drawable.grey_rounded_color)
        } else {
            setBackgroundResource(R.drawable.white_rounded_corner)
        }
    }

    /**
     * setting action button data
     */
    fun createActionButton() {
        // Counts qualifying buttons, not slots filled. For the types [NORMAL, other, COPY, NORMAL,
        // NORMAL], items 1, 3 and 4 take left, middle and right; the fifth reaches 4 and is
        // skipped by the continue.
        var slotCount = 0
        if (!mNotificationData.getSmtPayload().getActionButton().isEmpty()) {
            // Hidden slots use INVISIBLE, so unused slots keep their layout space; with two
            // buttons the right slot stays blank but still takes up room.
            hideAllActionButtons()
            for (actionButtonItem in mNotificationData.getSmtPayload().getActionButton()) {
                if (actionButtonItem.getATyp()==SMTInboxActionBtnType.COPY.getType() || actionButtonItem.getATyp()==SMTInboxActionBtnType.NORMAL.getType()) {
                    ++slotCount
                    val btnId: Int = when (slotCount) {
                        1 -> R.id.tv_action_btn_left
                        2 -> R.id.tv_action_btn_middle
                        3 -> R.id.tv_action_btn_right
                        else -> continue
                    }
                    setDataToActionButton(btnId, actionButtonItem)
                }
            }

            // A non-empty list with no COPY or NORMAL button leaves slotCount at 0 and hides the
            // whole container.
            findViewById<LinearLayout>(R.id.layout_actionbtn_container).visibility = if (slotCount == 0) GONE else VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.layout_actionbtn_container).visibility = GONE
        }

    }

    /**
     * sets data to action button and adds click listener
     */
    private fun setDataToActionButton(btnId: Int, actionBtn: SMTActionButton) {
        val btn = findViewById<AppCompatTextView>(btnId)
        // A missing view id in the subclass layout silently skips the button.
        btn?.let {
            it.text = actionBtn.getActionName()
            it.visibility = VISIBLE

            it.setOnClickListener { handleActionButtonType(actionBtn) }

        }
    }

    /**
     * handles type of action button: copy, or open the deeplink.
     */
    private fun handleActionButtonType(actionBtn: SMTActionButton) {
        // A COPY button copies getConfigCtxt under the label "ctxt" and opens the deeplink only
        // when getConfigApp() is 1; if the clipboard call throws, no click is handled.
        if (actionBtn.getATyp() == SMTInboxActionBtnType.COPY.getType()) {
            try {
                (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
                    ClipData.newPlainText("ctxt", actionBtn.getConfigCtxt())
                )
                if (actionBtn.getConfigApp() == 1) {
                    handleClick(actionBtn.getActionDeeplink())
                }
            } catch (t: Throwable) {
                SMTLogger.printStackTrace(t)
            }

        } else {
            handleClick(actionBtn.getActionDeeplink())
        }
    }

    /**
     * sets all action button hidden at first
     */
    private fun hideAllActionButtons() {
        findViewById<AppCompatTextView>(R.id.tv_action_btn_left).visibility = INVISIBLE
        findViewById<AppCompatTextView>(R.id.tv_action_btn_middle).visibility = INVISIBLE
        findViewById<AppCompatTextView>(R.id.tv_action_btn_right).visibility = INVISIBLE
    }
    /**
     * The steps run in order inside one try, so a throw in an earlier step skips the later ones.
     */
    fun handleClick(actionUrl:String?) {
        try {
            // The status is set before repainting, so setBackgroundShape picks the white
            // background.
            mNotificationData.getSmtPayload().setStatus("clicked")
            setBackgroundShape()
            // A null URL goes to the notification handler as an empty string, but the event
            // recorder receives the raw null.
            sendItemClickedBroadcast(actionUrl?:"")
            recordClickEvent(actionUrl)
        } catch (t: Throwable) {
            SMTLogger.printStackTrace(t)
        }
    }

    /**
     * sends clicked item broadcast.
     */
    private fun sendItemClickedBroadcast(url: String) {
        SMTInboxNotificationHandler.INSTANCE.handleNotificationClick(context,
            url,
            mNotificationData.getSmtCustomPayload(),
            mNotificationData.getSmtJsonPayload())
    }


    /**
     * records the click event
     */
    private fun recordClickEvent(deeplink: String?) {
        // Logs the click against the original trid and the message identity, with status READ.
        SMTAppInboxEventRecorder.getInstance(context).recordInboxEvent(
            mNotificationData.getSmtPayload().getTridOriginal(),
            deeplink,
            SMTInboxMessageStatus.READ.getValue(),
            mNotificationData.getIdentity())
    }
}
