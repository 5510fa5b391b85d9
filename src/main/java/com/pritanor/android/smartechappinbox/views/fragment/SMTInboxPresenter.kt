/*
 * Drives the app inbox screen. It loads cached messages or requests them from the server, pushes
 * lists to the view, and builds a per-category index for filtering. Server results arrive through
 * an SMTInboxCallback and trigger initCategoryList, which rereads every inbox message from
 * SMTAppInboxDatabaseService and groups them by category name. CategoryChipController is shared
 * state: the presenter registers as its listener on construction, reads its selected categories
 * when building requests, and rebuilds the shown list from its chips whenever a chip or popup row
 * is tapped.
 */
package com.pritanor.android.smartechappinbox.views.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.PopupWindow

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pritanor.android.logger.SMTLogger
import com.pritanor.android.smartechappinbox.R
import com.pritanor.android.smartechappinbox.SMTAppInboxDataProvider
import com.pritanor.android.smartechappinbox.SmartechAppInbox
import com.pritanor.android.smartechappinbox.categorychips.CategoryChipController
import com.pritanor.android.smartechappinbox.db.SMTAppInboxDatabaseService
import com.pritanor.android.smartechappinbox.network.listeners.SMTInboxCallback
import com.pritanor.android.smartechappinbox.network.model.SMTInboxCategory
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData
import com.pritanor.android.smartechappinbox.utility.SMTAppInboxMessageType
import com.pritanor.android.smartechappinbox.utility.SMTAppInboxRequestBuilder
import com.pritanor.android.smartechappinbox.utility.SMTInboxDataType
import com.pritanor.android.smartechappinbox.utility.SMTInboxLocalRequestType
import com.pritanor.android.smartechappinbox.utility.SMTInboxMessageType
import com.pritanor.android.smartechappinbox.views.adapter.CategoryAdapter

import java.lang.ref.WeakReference

class SMTInboxPresenter(val view: SMTInboxContract.ViewSMTInbox, val context: Context) :
    SMTInboxContract.SMTInboxPresenter, CategoryChipController.ICategoryChip {

    /**
     * Set only by a non-empty server response; the cached path in fetchInboxData leaves it
     * unchanged.
     */
    var notifications: List<SMTInboxMessageData>? = null
    /**
     * Last known categories with their selection flags; initCategoryList copies these flags onto
     * freshly loaded categories.
     */
    private var categoryList: List<SMTInboxCategory> = ArrayList()
    /**
     * Maps each category name to the stored messages in that category; it is rebuilt from scratch
     * on every initCategoryList.
     */
    private val categoryHmap =
        hashMapOf<String, ArrayList<SMTInboxMessageData>>()

    /**
     * Non-null only after the popup has been shown once; tappedItemIs uses it to refresh the popup
     * rows.
     */
    private var categoryAdapter: CategoryAdapter? = null

    init {
        // Registering here makes this presenter the target of chipClicked callbacks.
        CategoryChipController.setCategoryChipListener(this)
    }

    override fun fetchInboxData() {
        val notificationList = SMTAppInboxDataProvider.getInstance(context).getAppInboxMessage(
            SMTAppInboxMessageType.INBOX_MESSAGE
        )
        // An empty cache shows the empty state and starts a full ALL fetch; otherwise the cached
        // list is shown without any network request.
        if (notificationList == null || notificationList.isEmpty()) {
            view.handleEmptyContainerVisibility(true)
            view.handleInboxRecyclerContainerVisibility(false)
            handleInboxMessageRequest(SMTInboxLocalRequestType.ALL)
        } else {
            view.setNotificationRecycleViewAdapter(notificationList as ArrayList<SMTInboxMessageData>)
            initCategoryList()
        }

    }

    override fun handleInboxMessageRequest(type: SMTInboxLocalRequestType) {
        try {
            val appInbox = SmartechAppInbox.getInstance(WeakReference(context))

            // Maps ALL to ALL, PAGINATION to EARLIEST (older messages) and PULLTOREFRESH to LATEST
            // (newer messages).
            val smtAppInboxRequestType: SMTInboxDataType =
                when (type) {
                    SMTInboxLocalRequestType.ALL -> SMTInboxDataType.ALL
                    SMTInboxLocalRequestType.PAGINATION -> SMTInboxDataType.EARLIEST
                    SMTInboxLocalRequestType.PULLTOREFRESH -> SMTInboxDataType.LATEST
                }


            // When the inbox is disabled, the pending loader is cleared and no request is sent.
            if (!appInbox.isAppInboxEnabled()) {
                hideLoaders(smtAppInboxRequestType)
                return
            }

            // Only pagination raises the loading flag here; hideLoaders clears it on success,
            // failure or disabled inbox.
            if (smtAppInboxRequestType == SMTInboxDataType.EARLIEST) {
                view.setPaginationLoadingStatus(true)
                view.showPaginationLoader(true)
            }

            val inboxRequestBuilder =
                SMTAppInboxRequestBuilder.Builder(smtAppInboxRequestType)
                    .setCallback(object : SMTInboxCallback {
                        override fun onInboxSuccess(result: List<SMTInboxMessageData>) {
                            hideLoaders(smtAppInboxRequestType)
                            // An empty result only clears loaders, so the current list stays on
                            // screen.
                            result?.let {
                                if (!it.isNullOrEmpty()) {
                                    notifications = it
                                    view.setNotificationRecycleViewAdapter(it as ArrayList<SMTInboxMessageData>)
                                    // Categories are rebuilt from the database, not from this
                                    // result.
                                    initCategoryList()
                                }
                            }
                        }

                        override fun onInboxFail() {
                            hideLoaders(smtAppInboxRequestType)
                        }

                        override fun onInboxProgress() {
                        }

                    })
                    .setLimit(10)
                    .setCategory(CategoryChipController.getSelectedCategoriesList())
                    .build()

            // Each request asks for at most 10 messages, filtered by the controller's selected
            // categories at the time of the call.
            appInbox.getAppInboxMessages(inboxRequestBuilder)
        } catch (t: Throwable) {
            SMTLogger.printStackTrace(t)
        }
    }

    /**
     * ALL requests have no loader to hide, so they fall through both branches.
     */
    private fun hideLoaders(smtAppInboxRequestType: SMTInboxDataType) {
        if (SMTInboxDataType.LATEST == smtAppInboxRequestType) {
            view.showPullToRefreshLoader(false)
        } else if (SMTInboxDataType.EARLIEST == smtAppInboxRequestType) {
            view.setPaginationLoadingStatus(false)
            view.showPaginationLoader(false)
        }
    }

    private fun initCategoryList() {
        try {
            val notificationList =
                SMTAppInboxDatabaseService.getInstance(WeakReference(context))
                    .getAllInboxMessages(SMTInboxMessageType.INBOX_MESSAGE.getValue())

            // Cleared even when no messages are stored, which empties every filter bucket.
            categoryHmap.clear()

            if (notificationList.isNotEmpty()) {
                val categoryMap =
                    SMTAppInboxDataProvider.getInstance(context).getCategory()

                // keep the selection state of categories that were already known
                for (newItemCategory in categoryMap) {
                    // Matching is by name, so a category that reappears keeps its earlier
                    // selection.
                    for (oldItemCategory in categoryList)
                        if (newItemCategory.name == oldItemCategory.name) {
                            newItemCategory.state = oldItemCategory.state
                        }
                }

                this.categoryList = categoryMap


                for ((categoryHeading) in categoryMap) {
                    categoryHmap[categoryHeading] = ArrayList()
                }

                // A message whose category is not in categoryMap finds no bucket and is left out
                // of filtering.
                for (item in notificationList) {
                    val index = item.getSmtPayload().getAppInboxCategory()
                    val categories = categoryHmap[index]
                    categories?.add(item)
                }

            }

            // With no stored messages, the previous categoryList is passed on unchanged.
            view.initCategoryFilter(categoryList as ArrayList<SMTInboxCategory>)
        } catch (t: Throwable) {
            SMTLogger.printStackTrace(t)
        }
    }

    override fun showCategoryFilterView() {
        val categorySize = categoryList.size
        try {
            val categoryFilterView = PopupWindow()
            with(categoryFilterView) {
                width = getPxFromDp(200)
                setBackgroundDrawable(
                    ColorDrawable(
                        Color.WHITE
                    )
                )
                isOutsideTouchable = true
                isFocusable = true
                elevation = 10F

                // Each row gets 40dp, capped at 400dp above six rows: 3 categories give 120dp, 8
                // give 400dp. With no categories the height is never set.
                if (categorySize > 0) {
                    val displayedItems = 6
                    height =
                        if (categorySize > displayedItems) getPxFromDp(400) else getPxFromDp(categorySize * 40)
                }
            }


            val layoutList =
                LayoutInflater.from(context).inflate(R.layout.smt_category_recycleview_layout, null)
            val recyclerView = layoutList.findViewById<RecyclerView>(R.id.recycler_view_category)
            with(recyclerView) {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(this@SMTInboxPresenter.context, LinearLayoutManager.VERTICAL, false)
                addItemDecoration(
                    DividerItemDecoration(
                        this@SMTInboxPresenter.context,
                        DividerItemDecoration.VERTICAL
                    )
                )
            }

            // The adapter shares the same list object, so flags changed by the controller show up
            // after notifyDataSetChanged.
            categoryAdapter =
                CategoryAdapter(
                    categoryList as ArrayList<SMTInboxCategory>,
                    object : CategoryAdapter.ItemClickListener {
                        override fun itemClick(position: Int) {
                            tappedItemIs(categoryList[position])
                        }
                    })

            recyclerView.adapter = categoryAdapter

            categoryFilterView.contentView = layoutList
            view.displayCategoryFilterView(categoryFilterView)

        } catch (t: Throwable) {
            SMTLogger.printStackTrace(t)
        }
    }

    /**
     * Joins the buckets of every chip index the controller reports as visible, in chip order; each
     * message sits in only one bucket, so nothing repeats.
     */
    private fun getFilteredNotificationList(): ArrayList<SMTInboxMessageData> {
        var isFilterApplied = false

        var filteredList = ArrayList<SMTInboxMessageData>()

        for (i in 0 until CategoryChipController.listSize()) {
            if (CategoryChipController.isVisible(i)) {
                val category = CategoryChipController.getChipTextAt(i)
                val filteredNotificationList = categoryHmap[category]
                // A category left with no stored message has no bucket and adds nothing.
                filteredNotificationList?.let { filteredList.addAll(it) }
                // A visible chip with no bucket still counts as a filter, so selecting only such
                // categories yields an empty list rather than all messages.
                isFilterApplied = true
            }
        }

        if (!isFilterApplied) {
            // With no visible chip, the full stored inbox list is shown.
            filteredList = SMTAppInboxDatabaseService.getInstance(WeakReference(context))
                .getAllInboxMessages(SMTInboxMessageType.INBOX_MESSAGE.getValue()) as ArrayList<SMTInboxMessageData>
        }

        return filteredList
    }

    private fun tappedItemIs(item: SMTInboxCategory) {
        // The controller is addressed by the category's position field, not its index in the popup
        // list.
        CategoryChipController.tappedItemIs(item.position)
        view.setNotificationRecycleViewAdapter(getFilteredNotificationList())
        categoryAdapter?.notifyDataSetChanged()
    }

    override fun chipClicked() {
        view.setNotificationRecycleViewAdapter(getFilteredNotificationList())
    }

    override fun updateCategoryFilterAndChips() {
        initCategoryList()
    }

    /**
     * Truncates toward zero: at density 2.75, 40dp gives 110px and 200dp gives 550px.
     */
    private fun getPxFromDp(value: Int): Int {
        val px =
            value * context.resources.displayMetrics.density
        return px.toInt()
    }
}
