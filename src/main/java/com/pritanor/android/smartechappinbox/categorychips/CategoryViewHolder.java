/*
 * Holds the two text views of one category chip row, found once when the holder is built so
 * binding code can reuse them without searching the view tree again; both fields start non-null
 * and the setters keep them that way.
 */
package com.pritanor.android.smartechappinbox.categorychips;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritanor.android.smartechappinbox.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * A CategoryViewHolder is the one that contains the layout for each category chip.
 */
public final class CategoryViewHolder extends RecyclerView.ViewHolder {

  private TextView dataTextView;
  private TextView categoryTextView;

  public CategoryViewHolder(View view) {
    super(view);
    Intrinsics.checkNotNullParameter(view,"itemView");
    View dataView = view.findViewById(R.id.data_text);
    // Throws if the layout has no view with this id, so a chip layout missing either text view
    // fails when the holder is created rather than later, when text is bound.
    Intrinsics.checkNotNullExpressionValue(dataView,"itemView.findViewById(R.id.data_text)");
    this.dataTextView = (TextView) dataView;
    View categoryView = view.findViewById(R.id.category_text);
    Intrinsics.checkNotNullExpressionValue(categoryView,"itemView.findViewById(R.id.category_text)");
    this.categoryTextView = (TextView) categoryView;
  }

  public final TextView getCategoryTextView() {
    return this.categoryTextView;
  }

  public final TextView getDataTextView() {
    return this.dataTextView;
  }

  public final void setCategoryTextView(TextView textView) {
    // Rejects null, so the getters never give binding code a null view.
    Intrinsics.checkNotNullParameter(textView,"<set-?>");
    this.categoryTextView = textView;
  }

  public final void setDataTextView(TextView textView) {
    Intrinsics.checkNotNullParameter(textView,"<set-?>");
    this.dataTextView = textView;
  }
}
