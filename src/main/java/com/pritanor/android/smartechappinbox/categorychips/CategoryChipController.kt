/*
 * Keeps one chip per inbox category in a shared singleton and mirrors each category's selected
 * state onto that chip's visibility. initCategory resets the state and inflates a chip for every
 * category into the view's chipGroup. Tapping a chip's close icon toggles its category through
 * tappedItemIs and then notifies the registered ICategoryChip listener. select and deSelect flip a
 * category's state and hand off to showChip and hideChip, which update visibility, the selected
 * list and the visible count together. Callers read the result back through
 * getSelectedCategoriesList, getChipTextAt and isVisible.
 */
package com.pritanor.android.smartechappinbox.categorychips

import android.app.Activity
import android.view.View
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.pritanor.android.logger.SMTLogger
import com.pritanor.android.smartechappinbox.R
import com.pritanor.android.smartechappinbox.network.model.SMTInboxCategory

object CategoryChipController {

    /**
     * Count of chips shown. showChip stops raising it at listSize(), and hideChip stops lowering
     * it at zero, so it gates every later visibility change.
     */
    private var visibleChipCount = 0

    /**
     * Holds the list from the last initCategory call, and tappedItemIs looks categories up in it
     * by chip index.
     */
    private var categoryList = ArrayList<SMTInboxCategory>()

    private val chipList = ArrayList<Chip>()

    private var categoryChipListener: ICategoryChip? = null

    /**
     * Categories whose chips are shown, in the order they became shown. getSelectedCategoriesList
     * builds its names from this list.
     */
    private var listOfSelectedCategory = ArrayList<SMTInboxCategory>()

    fun setCategoryChipListener(listener: ICategoryChip) {
        this.categoryChipListener = listener
    }

    fun listSize(): Int = chipList.size

    private fun addChip(activity: Activity, view: View, category: SMTInboxCategory) {
        try {
            val chipGroup: ChipGroup = view.findViewById(R.id.chipGroup)
            val listOfChip = activity.layoutInflater.inflate(
                R.layout.smt_category_chip_layout,
                null
            ) as Chip
            listOfChip.text = category.name
            // A category whose state is already true starts visible and counted as selected. Any
            // other category starts GONE.
            if (category.state) {
                visibleChipCount++
                listOfChip.visibility = View.VISIBLE
                listOfSelectedCategory.add(category)
            } else {
                listOfChip.visibility = View.GONE
            }

            // Index this chip will have once added to the list
            val sizeOfList = listSize()

            // The listener captures sizeOfList, so each chip always toggles the category at the
            // index it was added at. For example, the third chip added toggles categoryList[2].
            // The listener is notified only after the state has changed.
            listOfChip.setOnCloseIconClickListener {
                tappedItemIs(sizeOfList)
                categoryChipListener?.chipClicked()
            }

            chipList.add(listOfChip)
            chipGroup.addView(listOfChip)

        } catch (ex: Throwable) {
            SMTLogger.printStackTrace(ex)
        }
    }

    private fun clearChips() {
        chipList.clear()
        // A new list, since categoryList may be the caller's own list, handed in again.
        categoryList = ArrayList()
        listOfSelectedCategory.clear()
        visibleChipCount = 0
    }

    fun initCategory(
        activity: Activity,
        view: View,
        categoryItemList: ArrayList<SMTInboxCategory>
    ) {
        try {
            // The reset must come first, because addChip appends to chipList and raises
            // visibleChipCount. A failure on one chip is logged inside addChip, so later
            // categories still get chips.
            clearChips()
            this.categoryList = categoryItemList
            categoryItemList.forEach { category ->
                addChip(activity, view, category)
            }
        } catch (ex: Throwable) {
            SMTLogger.printStackTrace(ex)
        }
    }

    private fun selectAll(categories: ArrayList<SMTInboxCategory>) {
        select(categories[0])
        for (i in 1 until categories.size) {
            select(categories[i])
        }
    }

    fun getSelectedCategoriesList(): List<String> {
        val selectedNames: MutableList<String> = ArrayList(listOfSelectedCategory.size)
        listOfSelectedCategory.forEach { smtInboxCategory ->
            selectedNames.add(smtInboxCategory.name)
        }

        return selectedNames
    }

    fun getChipTextAt(position: Int): String? {
        // Only an index at or beyond listSize() returns null.
        if (position >= listSize()) return null

        return chipList[position].text.toString()
    }

    fun tappedItemIs(position: Int) {
        val category: SMTInboxCategory = categoryList[position]
        // Flips the category. A category in state true becomes false and its chip is hidden;
        // otherwise it becomes true and its chip is shown.
        if (category.state) deSelect(category) else select(category)
    }

    private fun deSelectAll(categories: ArrayList<SMTInboxCategory>) {
        for (index in 0 until categories.size) {
            deSelect(categories[index])
        }
    }

    private fun select(category: SMTInboxCategory) {
        category.state = true
        showChip(category)
    }

    private fun deSelect(category: SMTInboxCategory) {
        category.state = false
        hideChip(category)
    }

    private fun showChip(category: SMTInboxCategory) {
        // When the count already equals the number of chips, nothing changes here, although select
        // has already set the state to true.
        if (visibleChipCount < (listSize())) {
            chipList[category.position].visibility = View.VISIBLE
            // The contains check keeps a category from being listed twice when it is selected
            // again.
            if (!listOfSelectedCategory.contains(category)) listOfSelectedCategory.add(
                category
            )
            visibleChipCount++
        }
    }

    private fun hideChip(category: SMTInboxCategory) {
        // With no chips counted as visible, only the state set by deSelect changes.
        if (visibleChipCount > 0) {
            chipList[category.position].apply {
                visibility = View.VISIBLE
                visibility = View.GONE
            }
            listOfSelectedCategory.remove(category)
            visibleChipCount--
        }
    }

    fun isVisible(position: Int): Boolean {
        // Reads the chip view itself, so the result reflects showChip and hideChip as well as the
        // starting visibility from addChip.
        return chipList[position].visibility == View.VISIBLE
    }

    interface ICategoryChip {
        fun chipClicked()
    }
}
