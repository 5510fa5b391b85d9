/*
 * Shows inbox categories as rows, each with a name and a checkbox that mirrors the category's
 * state. The adapter works on the very list given to its constructor. A checkbox click writes the
 * new checked value back into that list's SMTInboxCategory, so the caller sees the change in its
 * own list. Each click is also reported by position through ItemClickListener, and that callback
 * runs before the state is written.
 */
package com.pritanor.android.smartechappinbox.views.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritanor.android.smartechappinbox.R;
import com.pritanor.android.smartechappinbox.network.model.SMTInboxCategory;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    /**
     * This list is held by reference, and both the row count and binding index into it directly.
     */
    private ArrayList<SMTInboxCategory> categoryList;
    private ItemClickListener itemClickListener;

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row's layout params resolve.
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.smt_category_item_layout, parent, false);
        return new CategoryViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    public CategoryAdapter(ArrayList<SMTInboxCategory> categoryList, ItemClickListener itemClickListener) {
        Intrinsics.checkNotNullParameter(categoryList, "categoryList");
        Intrinsics.checkNotNullParameter(itemClickListener, "itemClickListener");
        this.categoryList = categoryList;
        this.itemClickListener = itemClickListener;
    }

    public final ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public final void setItemClickListener(ItemClickListener itemClickListener) {
        Intrinsics.checkNotNullParameter(itemClickListener, "<set-?>");
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, final int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        final SMTInboxCategory category = this.categoryList.get(position);
        Intrinsics.checkNotNullExpressionValue(category, "categoryList[position]");
        holder.getCategory_name().setText(category.getName());
        holder.getCategory_checkbox().setChecked(category.getState());
        // The click listener captures the bound position and holder. Android toggles a CheckBox
        // before it dispatches the click, so isChecked() here already holds the new value. For
        // example, tapping an unchecked category leads to setState(true).
        holder.getCategory_checkbox().setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // The callback runs first, so if it reads categoryList at this position it still
                // sees the state from before the click.
                itemClickListener.itemClick(position);
                categoryList.get(position).setState(holder.getCategory_checkbox().isChecked());
            }
        });
    }

    /**
     * Looks up the row's two views once per inflated row, so binding does no findViewById calls.
     */
    public static final class CategoryViewHolder extends RecyclerView.ViewHolder {

        private TextView category_name;
        private CheckBox category_checkbox;

        public CategoryViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            category_name = view.findViewById(R.id.category_name);
            category_checkbox = view.findViewById(R.id.category_checkbox);
        }

        public final CheckBox getCategory_checkbox() {
            return category_checkbox;
        }

        public final TextView getCategory_name() {
            return category_name;
        }

        public final void setCategory_checkbox(CheckBox category_checkbox) {
            this.category_checkbox = category_checkbox;
        }

        public final void setCategory_name(TextView category_name) {
            this.category_name = category_name;
        }
    }

    /**
     * Receives the adapter position of a clicked checkbox.
     */
    public interface ItemClickListener {
        void itemClick(int position);
    }
}
