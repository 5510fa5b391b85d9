/*
 * Declares the two halves of the inbox screen. The screen exposes the visibility, loading, filter
 * and adapter hooks that the presenter drives. The presenter exposes the user actions the screen
 * forwards to it, such as loading, paging, refreshing and filtering.
 */
package com.pritanor.android.smartechappinbox.views.fragment

import android.widget.PopupWindow
import com.pritanor.android.smartechappinbox.network.model.SMTInboxCategory
import com.pritanor.android.smartechappinbox.network.model.SMTInboxMessageData
import com.pritanor.android.smartechappinbox.utility.SMTInboxLocalRequestType

/**
 * The inbox screen and its presenter, as each one sees the other.
 */
interface SMTInboxContract {

    interface ViewSMTInbox {
        /**
         * Nullable and mutable, so a presenter can be attached after the screen exists, or
         * cleared.
         */
        var presenter: SMTInboxPresenter?

        fun displayCategoryFilterView(popupWindow: PopupWindow)

        fun handleEmptyContainerVisibility(status: Boolean)

        fun handleInboxRecyclerContainerVisibility(status: Boolean)

        fun initCategoryFilter(categoryList: ArrayList<SMTInboxCategory>)

        fun setNotificationRecycleViewAdapter(notificationList: ArrayList<SMTInboxMessageData>)

        fun setPaginationLoadingStatus(isLoading: Boolean)

        fun showError(message: String)

        fun showLoading(status: Boolean)

        /**
         * This is separate from setPaginationLoadingStatus, which takes its own flag, and from the
         * full-screen showLoading.
         */
        fun showPaginationLoader(paginationLoadingStatus: Boolean)

        fun showPullToRefreshLoader(status: Boolean)
    }

    interface SMTInboxPresenter {
        fun fetchInboxData()

        fun handleInboxMessageRequest(type: SMTInboxLocalRequestType)

        fun showCategoryFilterView()

        fun updateCategoryFilterAndChips()
    }
}
