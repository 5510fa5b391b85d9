package com.pritanor.android.smartechappinbox.categorychips;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritanor.android.smartechappinbox.R_2;

import o8.l_2;

/**
 * A CategoryViewHolder is the one that contains the layout for each category chip.
 */
public final class CategoryViewHolder extends RecyclerView.D_2 {

  private TextView dataTextView;
  private TextView categoryTextView;

  /**
   * Both text views are looked up once per holder so that binding does not repeat findViewById.
   */
  public CategoryViewHolder(View view) {
    super(view);
    l_2.e(view,"itemView");
    View dataView = view.findViewById(R_2.id.data_text);
    l_2.d(dataView,"itemView.findViewById(R.id.data_text)");
    this.dataTextView = (TextView) dataView;
    View categoryView = view.findViewById(R_2.id.category_text);
    l_2.d(categoryView,"itemView.findViewById(R.id.category_text)");
    this.categoryTextView = (TextView) categoryView;
  }

  public final TextView getCategoryTextView() {
    return this.categoryTextView;
  }

  public final TextView getDataTextView() {
    return this.dataTextView;
  }

  /**
   * Only repoints the holder. The new view is not attached to itemView.
   */
  public final void setCategoryTextView(TextView textView) {
    l_2.e(textView,"<set-?>");
    this.categoryTextView = textView;
  }

  public final void setDataTextView(TextView textView) {
    l_2.e(textView,"<set-?>");
    this.dataTextView = textView;
  }
}
