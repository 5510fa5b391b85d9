/*
 * Shows the app inbox as a swipeable, paginated RecyclerView and acts as the view side of
 * SMTInboxContract. SMTInboxPresenter loads the data and pushes results back through the
 * overridden contract methods. Local broadcasts for push clicks, push dismissals and inbox
 * refreshes update rows, which are matched by trid. Visible rows are marked viewed after the first
 * layout and whenever scrolling stops, and a right swipe removes a row and records a deleted
 * event. onAttach must supply mContext before onCreateView binds the views, configures the list,
 * creates the presenter and registers the receiver, and onDestroy unregisters the receiver.
 */
package com.pritanor.android.smartechappinbox.views.fragment

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.chip.ChipGroup
import com.pritanor.android.logger.SMTLogger
import com.pritanor.android.smartechappinbox.R
import com.pritanor.android.smartechappinbox.categorychips.CategoryChipController
import com.pritanor.android.smartechappinbox.db.SMTAppInboxDatabaseService
import com.pritanor.android.smartechappinbox.helpers.SMTAppInboxEventRecorder
import com.pritanor.android.smartechappinbox.network.model.SMTInboxCategory
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData
import com.pritanor.android.smartechappinbox.utility.SMTInboxLocalRequestType
import com.pritanor.android.smartechappinbox.utility.SMTInboxMessageStatus
import com.pritanor.android.smartechappinbox.utility.SMTInboxMessageType
import com.pritanor.android.smartechappinbox.utility.SMTInboxUtility
import com.pritanor.android.smartechappinbox.utility.SMTRecyclerSwipeController
import com.pritanor.android.smartechappinbox.utility.SMTSwipeControllerActions
import com.pritanor.android.smartechappinbox.utility.SMTVerticalSpaceItemDecoration
import com.pritanor.android.smartechappinbox.views.SMTViewUtils
import com.pritanor.android.smartechappinbox.views.adapter.PaginationListener
import com.pritanor.android.smartechappinbox.views.adapter.SMTInboxNotificationAdapter
import java.lang.ref.WeakReference

/**
 * The presenter drives this view only through the contract overrides below, and it may call them
 * off the main thread, which is why several of them post their work with runOnUiThread.
 */
class SMTInboxFragment : Fragment(), SMTInboxContract.ViewSMTInbox {

    private lateinit var mOptionMenu: AppCompatImageView
    private lateinit var mLayInboxRecyclerViewContainer: LinearLayout
    private lateinit var mLayLoadMoreContainer: LinearLayout
    /**
     * Set to true when the user starts dragging the list and back to false when scrolling goes
     * idle.
     */
    var isUpdateViewStatus: Boolean = false
    private lateinit var txtDataNotAvailableView: TextView
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private lateinit var mContext: Context
    private lateinit var mView: View
    /**
     * Reported to the PaginationListener through isLoading() and written by the presenter through
     * setPaginationLoadingStatus.
     */
    var isLoading: Boolean = false
    /**
     * Reported to the PaginationListener through isLastPage().
     */
    var isLastPage: Boolean = false
    /**
     * Registered in registerLocalBroadcast and unregistered in onDestroy, and it forwards every
     * received intent to updateInboxMessage.
     */
    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            SMTLogger.d("receiver", "Got message and action is " + intent.action + ": ")
            updateInboxMessage(context, intent)
        }
    }
    private lateinit var mMessageRecyclerView: RecyclerView
    lateinit var btnLoadMore: Button
    private lateinit var progressBar: ProgressBar
    private var isDisableBack: Boolean = false
    private var mAlertDialog: AlertDialog? = null
    /**
     * Stays null until onCreateView creates it, so every call goes through the safe-call operator.
     */
    override var presenter: SMTInboxContract.SMTInboxPresenter? = null
    private lateinit var chipGroup: ChipGroup

    /**
     * Scans the adapter list in order and returns the index of the first message whose payload
     * trid equals the given one. For example, with trids a, b, c the value b gives 1. A null or
     * empty trid, a missing adapter or no match gives -1.
     */
    private fun getInboxItemPosition(trid: String?): Int {
        if ((trid != null) && (trid.isNotEmpty())) {
            val notificationList: MutableList<SMTInboxMessageData>? =
                (mMessageRecyclerView.adapter as? SMTInboxNotificationAdapter)?.getNotificationList()
            if (notificationList != null) {
                val size = notificationList.size
                for (i in 0 until size) {
                    if (trid == notificationList[i].getSmtPayload().getTrid()) {
                        return i
                    }
                }
            }
            return -1
        } else {
            return -1
        }

    }

    /**
     * When status is true the removal came from a swipe in this list, so a DELETED event is
     * recorded with the original trid and identity before the row is removed, while the position
     * still points at that message. With false, as for a dismissed push, the row is only removed.
     */
    private fun handleInboxDismissEvent(position: Int, status: Boolean) {
        try {
            if (status && (mMessageRecyclerView.adapter as? SMTInboxNotificationAdapter?) != null) {
                val dismissedMessage: SMTInboxMessageData? =
                    (mMessageRecyclerView.adapter as? SMTInboxNotificationAdapter?)?.getItemFromPosition(
                        position
                    )
                if (dismissedMessage != null) {
                    context?.let {
                        SMTAppInboxEventRecorder.getInstance(it)
                            .recordInboxEvent(
                                dismissedMessage.getSmtPayload().getTridOriginal(), null,
                                SMTInboxMessageStatus.DELETED.value, dismissedMessage.getIdentity()
                            )
                    }
                }
            }

            (mMessageRecyclerView.adapter as? SMTInboxNotificationAdapter?)?.removeItemAtPosition(
                position
            )
            (mMessageRecyclerView.adapter as? SMTInboxNotificationAdapter?)?.let {
                setMessagesCounts(it.itemCount)

                // Once the last row is gone, the empty text is shown and the list container is
                // hidden.
                if (it.getListSize() < 1) {
                    handleEmptyContainerVisibility(true)
                    handleInboxRecyclerContainerVisibility(false)
                }
            }
        } catch (throwable: Throwable) {
            // Any failure during removal is logged and swallowed, so the list can be left
            // unchanged.
            SMTLogger.printStackTrace(throwable)
        }

    }

    private fun hideView(view: View) {
        view.visibility = View.GONE
    }

    /**
     * Listens for the click, dismiss and refresh actions that updateInboxMessage handles, and it
     * needs mContext, so it must run after onAttach.
     */
    private fun registerLocalBroadcast() {
        try {
            val intentFilter = IntentFilter()
            intentFilter.addAction("com.smartech.EVENT_PN_CLICKED")
            intentFilter.addAction("com.smartech.EVENT_PN_DISMISSED")
            intentFilter.addAction("com.smartech.EVENT_INBOX_REFRESH")
            LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(mMessageReceiver, intentFilter)
        } catch (throwable: Throwable) {
            SMTLogger.printStackTrace(throwable)
        }

    }

    private fun setMessagesCounts(count: Int) {
    }

    /**
     * Configures the list once per created view. The adapter set here is later cast to
     * SMTInboxNotificationAdapter everywhere, so it must stay that type.
     */
    private fun setRecyclerviewProperties() {
        mMessageRecyclerView.layoutManager = LinearLayoutManager(mContext)
        mMessageRecyclerView.addItemDecoration(SMTVerticalSpaceItemDecoration(20))

        mMessageRecyclerView.adapter = SMTInboxNotificationAdapter(mContext)
        mMessageRecyclerView.addOnScrollListener(object :
            PaginationListener(mMessageRecyclerView.layoutManager as LinearLayoutManager) {
            override fun isLastPage(): Boolean {
                return this@SMTInboxFragment.isLastPage
            }

            override fun isLoading(): Boolean {
                return this@SMTInboxFragment.isLoading
            }

            // When the content cannot scroll, scrolling can never trigger pagination, so the
            // load-more button is shown to let the user request the next page; otherwise it is
            // hidden.
            override fun isRecyclerViewScrollable(status: Boolean) {
                if (!status) {
                    activity?.runOnUiThread {
                        btnLoadMore.visibility = View.VISIBLE
                    }
                } else {
                    btnLoadMore.visibility = View.GONE
                }
            }

            // Has the same effect as tapping btnLoadMore: it asks the presenter for the next page.
            override fun loadMoreItems() {
                presenter?.handleInboxMessageRequest(SMTInboxLocalRequestType.PAGINATION)
            }

            override fun onScrollStateChangedRecyclerView(
                recyclerView: RecyclerView,
                newState: Int
            ) {
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        isUpdateViewStatus = true
                    }
                    // Rows brought on screen by a scroll are marked viewed only once scrolling
                    // settles, not on every frame.
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        isUpdateViewStatus = false
                        updateMessageViewStatus()
                    }
                }
            }
        })

        // Visible positions are known only after layout, so this marks the first screen of rows as
        // viewed and then removes itself so it runs just once.
        mMessageRecyclerView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                updateMessageViewStatus()
                mMessageRecyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })


        //Swipe
        val mDismissIcon = ContextCompat.getDrawable(
            mContext,
            android.R.drawable.ic_menu_delete
        )!!
        // A right swipe dismisses with event recording, and then the presenter rebuilds the
        // category filter and chips from the remaining data.
        val actions: SMTSwipeControllerActions = object : SMTSwipeControllerActions() {
            override fun onRightSwiped(position: Int) {
                handleInboxDismissEvent(position, true)

                presenter?.updateCategoryFilterAndChips()
            }
        }
        // The swipe controller draws the system delete icon and reports swipes through actions,
        // and ItemTouchHelper attaches it to the list.
        val swipeController = SMTRecyclerSwipeController(actions, mDismissIcon)
        val itemTouchhelper = ItemTouchHelper(swipeController)
        itemTouchhelper.attachToRecyclerView(mMessageRecyclerView)

        // Declares that adapter changes do not resize the RecyclerView, and keeps up to 25
        // off-screen item views cached for reuse.
        mMessageRecyclerView.setHasFixedSize(true)
        mMessageRecyclerView.setItemViewCacheSize(25)
    }

    /**
     * On the UI thread, switches between the empty text and the list container, adjusts the
     * load-more button, then replaces the adapter's list and redraws it fully. For example, 2
     * messages show the button and its container, and 0 messages hide both and show the empty
     * text.
     */
    private fun setRecyclerViewAdapter(messageList: ArrayList<SMTInboxMessageData>) {
        try {
            activity?.runOnUiThread {
                if (messageList.isEmpty()) {
                    handleEmptyContainerVisibility(true)
                    handleInboxRecyclerContainerVisibility(false)
                } else {
                    handleEmptyContainerVisibility(false)
                    handleInboxRecyclerContainerVisibility(true)
                }

                // With only one or two messages, keep the load more button visible
                if (messageList.size in 1..2) {
                        btnLoadMore.visibility = View.VISIBLE
                    mLayLoadMoreContainer.visibility = View.VISIBLE
                }

                // For more than two messages the button is left as it was, and the scroll
                // listener's isRecyclerViewScrollable decides its visibility.
                if (messageList.size < 1) {
                    btnLoadMore.visibility = View.GONE
                    mLayLoadMoreContainer.visibility = View.GONE
                }

                (mMessageRecyclerView.adapter as SMTInboxNotificationAdapter).setMessages(
                    messageList
                )
                (mMessageRecyclerView.adapter as SMTInboxNotificationAdapter).notifyDataSetChanged()
            }
        } catch (throwable: Throwable) {
            SMTLogger.printStackTrace(throwable)
        }
    }

    private fun showView(view: View) {
        view.visibility = View.VISIBLE
    }

    /**
     * Hides the toolbar's left area, which handles back presses, when the disableBack argument was
     * true, so it must run after onCreate has read that argument.
     */
    private fun toggleBackButton() {
        if (isDisableBack) {
            mView.findViewById<RelativeLayout>(R.id.toolbar_layout_left).visibility = View.GONE
        } else {
            mView.findViewById<RelativeLayout>(R.id.toolbar_layout_left).visibility = View.VISIBLE
        }
    }

    /**
     * A refresh action reloads every stored INBOX_MESSAGE from the database and replaces the list
     * only if the result is non-empty, so an empty result keeps the current rows. Other actions
     * look up the row by the notification_trid extra, where a missing extra becomes an empty
     * string and so position -1.
     */
    private fun updateInboxMessage(context: Context, intent: Intent) {
        try {
            val actionString = intent.action
            if (actionString == "com.smartech.EVENT_INBOX_REFRESH") {
                val mFinalMessageList =
                    SMTAppInboxDatabaseService.getInstance(WeakReference(context))
                        ?.getAllInboxMessages(SMTInboxMessageType.INBOX_MESSAGE.value)
                if (mFinalMessageList != null && mFinalMessageList.size > 0) {
                    setRecyclerViewAdapter(mFinalMessageList)
                }
            } else {
                val extras = intent.extras
                val trid = if (extras?.getString("notification_trid") != null) {
                    extras.getString("notification_trid")
                } else ""
                val position = getInboxItemPosition(trid)
                if (actionString == "com.smartech.EVENT_PN_CLICKED") {
                    (mMessageRecyclerView.adapter as? SMTInboxNotificationAdapter)?.updateItemStatus(position, "clicked")
                } else if (actionString == "com.smartech.EVENT_PN_DISMISSED" && position > -1) {
                    // A dismissed push removes only a row that was found, and it records no
                    // DELETED event because status is false.
                    handleInboxDismissEvent(position, false)
                }
            }
        } catch (throwable: Throwable) {
            SMTLogger.printStackTrace(throwable)
        }
    }

    /**
     * Marks one row viewed in both the adapter and the payload and records a VIEWED event. The
     * status is checked first, so a message whose status is already past DELIVERED is skipped.
     */
    private fun updateInboxMessageStatusToViewed(
        mMessageData: SMTInboxMessageData,
        pos: Int
    ) {
        val adapter: SMTInboxNotificationAdapter?
        try {
            // Messages already past the delivered state are not marked as viewed again
            if (SMTInboxUtility.INSTANCE.getIntInboxStatusFromString(mMessageData.getSmtPayload().getStatus()) > SMTInboxMessageStatus.DELIVERED.value) {
                return
            }
            // If the adapter is missing, the row update is skipped, but the payload status and the
            // event are still written.
            adapter = mMessageRecyclerView.adapter as? SMTInboxNotificationAdapter
        } catch (throwable: Throwable) {
            SMTLogger.printStackTrace(throwable)
            return
        }

        try {
            adapter?.updateItemStatus(
                pos,
                "viewed"
            )
            // Changing the payload status to viewed means later passes over the same message
            // compare against this new status.
            mMessageData.getSmtPayload().setStatus("viewed")
            context?.let {
                SMTAppInboxEventRecorder.getInstance(it).recordInboxEvent(
                    mMessageData.getSmtPayload().getTridOriginal(), null,
                    SMTInboxMessageStatus.VIEWED.value, mMessageData.getIdentity()
                )
            }
        } catch (throwable: Throwable) {
            SMTLogger.printStackTrace(throwable)
        }
    }

    /**
     * Walks the visible positions from first to last inclusive and passes each item to
     * updateInboxMessageStatusToViewed. For example, first 3 and last 6 check positions 3, 4, 5
     * and 6. If the layout manager is not a LinearLayoutManager, both positions stay 0 and only
     * position 0 is checked.
     */
    fun updateMessageViewStatus() {
        var startPosition: Int = 0
        if ((mMessageRecyclerView.layoutManager as? LinearLayoutManager) != null) {
            startPosition = (mMessageRecyclerView.layoutManager as LinearLayoutManager)
                .findFirstVisibleItemPosition()
        }

        var endPosition: Int = 0
        if ((mMessageRecyclerView.layoutManager as? LinearLayoutManager) != null) {
            endPosition = (mMessageRecyclerView.layoutManager as LinearLayoutManager)
                .findLastVisibleItemPosition()
        }
        val hasVisibleItems = startPosition <= endPosition
        if (hasVisibleItems) {
            while (true) {
                val itemToCheck: SMTInboxMessageData? =
                    (mMessageRecyclerView.adapter as? SMTInboxNotificationAdapter)?.getItemFromPosition(
                        startPosition
                    )

                if (itemToCheck != null) {
                    updateInboxMessageStatusToViewed(itemToCheck, startPosition)
                }
                if (startPosition == endPosition) {
                    return
                }

                ++startPosition
            }
        }

    }

    /**
     * Anchors the presenter-built filter popup below the option menu icon.
     */
    override fun displayCategoryFilterView(popupWindow: PopupWindow) {
        popupWindow.showAsDropDown(mOptionMenu)
    }

    override fun handleEmptyContainerVisibility(status: Boolean) {
        if (status) {
            txtDataNotAvailableView.visibility = View.VISIBLE
        } else {
            txtDataNotAvailableView.visibility = View.GONE
        }
    }

    /**
     * Toggles the load-more container, container_button, and leaves the list container's
     * visibility as it is.
     */
    override fun handleInboxRecyclerContainerVisibility(status: Boolean) {
        if (status) {
            mLayLoadMoreContainer.visibility = View.VISIBLE
        } else {
            mLayLoadMoreContainer.visibility = View.GONE
        }
    }

    /**
     * Runs on the UI thread, clears the existing chips, then rebuilds them from categoryList.
     * Clearing first keeps repeated calls from stacking duplicate chips.
     */
    override fun initCategoryFilter(categoryList: ArrayList<SMTInboxCategory>) {
        try {
            activity?.let { fragmentActivity ->
                fragmentActivity.runOnUiThread {
                    chipGroup.removeAllViews()

                    CategoryChipController.initCategory(fragmentActivity, mView, categoryList)
                }
            }
        } catch (throwable: Throwable) {
            SMTLogger.printStackTrace(throwable)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The stored context is used by the receiver registration and unregistration, the adapter,
        // the presenter and the loading dialog.
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The back option is enabled unless the arguments contain disableBack set to true.
        if (arguments != null && arguments!!.containsKey("disableBack")) {
            isDisableBack = arguments!!.getBoolean("disableBack")
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with no parent, so the layout root does not get layout parameters from the
        // container; the lint warning about this is suppressed above.
        mView = inflater.inflate(
            R.layout.smt_inbox_fragment_layout,
            null
        )
        txtDataNotAvailableView = mView.findViewById(R.id.txtDataNotAvailableView)
        swipeRefreshLayout = mView.findViewById(R.id.swiperefreshLayout)
        mMessageRecyclerView = mView.findViewById(R.id.notifications_list)
        mLayInboxRecyclerViewContainer = mView.findViewById(R.id.layInboxRecyclerViewContainer)
        mLayLoadMoreContainer = mView.findViewById(R.id.container_button)
        mOptionMenu = mView.findViewById(R.id.toolbar_option_menu)
        progressBar = mView.findViewById(R.id.progressBarFragment)
        btnLoadMore = mView.findViewById(R.id.btnLoadMore)
        chipGroup = mView.findViewById(R.id.chipGroup)
        // The back area's visibility is set from isDisableBack, and its click is forwarded to the
        // activity's onBackPressed.
        toggleBackButton()
        mView.findViewById<RelativeLayout>(R.id.toolbar_layout_left).setOnClickListener { activity?.onBackPressed() }

        setRecyclerviewProperties()

        // The presenter is created only after the list and its adapter are set up, because
        // fetchInboxData starts the first load, whose results go through setRecyclerViewAdapter.
        presenter = SMTInboxPresenter(this, mContext)
        presenter?.fetchInboxData()

        mOptionMenu.setOnClickListener {
            presenter?.showCategoryFilterView()
        }

        // A pull to refresh and the load-more button both go through handleInboxMessageRequest,
        // with different request types.
        swipeRefreshLayout?.setOnRefreshListener {
            presenter?.handleInboxMessageRequest(SMTInboxLocalRequestType.PULLTOREFRESH)
        }

        registerLocalBroadcast()

        btnLoadMore.setOnClickListener {
            presenter?.handleInboxMessageRequest(SMTInboxLocalRequestType.PAGINATION)
        }

        return mView
    }

    override fun onDestroy() {
        // Uses the same mContext as registration so the receiver is removed, and stops any fling
        // still in progress.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver)
        mMessageRecyclerView.stopScroll()
        super.onDestroy()
    }

    override fun setNotificationRecycleViewAdapter(notificationList: ArrayList<SMTInboxMessageData>) {
        setRecyclerViewAdapter(notificationList)
    }

    /**
     * Lets the presenter block further scroll pagination while a page is loading.
     */
    override fun setPaginationLoadingStatus(isLoading: Boolean) {
        this.isLoading = isLoading
    }

    override fun showError(message: String) {

    }

    /**
     * Dismisses any existing dialog before showing a new one, so repeated true calls keep a single
     * dialog referenced in mAlertDialog; false dismisses that dialog if there is one.
     */
    override fun showLoading(status: Boolean) {
        if (status) {
            SMTViewUtils.dismissProgress(mAlertDialog)
            mAlertDialog = SMTViewUtils.showProgress(mContext, getString(R.string.inbox_loading))
        } else {
            if (mAlertDialog != null) {
                SMTViewUtils.dismissProgress(mAlertDialog)
            }
        }
    }

    /**
     * Toggles the inline pagination spinner on the UI thread.
     */
    override fun showPaginationLoader(paginationLoadingStatus: Boolean) {
        activity?.runOnUiThread {
            if (paginationLoadingStatus) {
                progressBar.visibility = View.VISIBLE
            } else {
                progressBar.visibility = View.GONE
            }
        }
    }

    override fun showPullToRefreshLoader(status: Boolean) {
        // Shows or hides the swipe refresh indicator, and does nothing if the layout was not
        // found.
        swipeRefreshLayout?.isRefreshing = status

    }

}
