/*
 * Hooks inbox list rows into ItemTouchHelper so rows can be swiped left but not dragged. A
 * finished swipe passes the row's adapter position to the supplied actions object. While a row is
 * drawn, the given icon is placed vertically centred and 30 pixels in from the row's right edge,
 * drawn over the moved row. Errors while drawing are logged so a frame is not lost.
 */
package com.pritanor.android.smartechappinbox.utility;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pritanor.android.logger.SMTLogger;

import kotlin.jvm.internal.Intrinsics;

public final class SMTRecyclerSwipeController extends ItemTouchHelper.Callback {

    private final SMTSwipeControllerActions swipeActions;
    private final Drawable icon;
    private final ColorDrawable background;

    public SMTRecyclerSwipeController(SMTSwipeControllerActions swipeActions, Drawable icon) {
        super();
        Intrinsics.checkNotNullParameter(swipeActions, "swipeActions");
        Intrinsics.checkNotNullParameter(icon, "icon");

        this.swipeActions = swipeActions;
        this.icon = icon;
        background = new ColorDrawable(Color.RED);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");

        // No drag, swipe to the left only
        return makeMovementFlags(0, ItemTouchHelper.LEFT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
        Intrinsics.checkNotNullParameter(target, "target");
        // Returning false refuses every reorder, consistent with the zero drag flags.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
        // Can be RecyclerView.NO_POSITION (-1) when the row has already left the adapter; the
        // value is passed on unchecked.
        int position = viewHolder.getAdapterPosition();
        swipeActions.onRightSwiped(position);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        Intrinsics.checkNotNullParameter(c, "c");
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");

        // The base call offsets the row by dX first, so the icon drawn after it sits on top of the
        // moved row.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        try {
            View itemView = viewHolder.itemView;

            // Calculate position of delete icon
            int iconMarginVertical = (itemView.getHeight() - icon.getIntrinsicHeight()) / 2;
            // Example: a 100-pixel row and a 24-pixel icon give a margin of 38, so the icon spans
            // row top plus 38 to row top plus 62.
            int iconTop = itemView.getTop() + iconMarginVertical;
            int iconBottom = iconTop + icon.getIntrinsicHeight();
            // With the row's right edge at 1080 and a 24-pixel icon, the icon spans 1026 to 1050.
            int iconLeft = itemView.getRight() - 30 - icon.getIntrinsicWidth();
            int iconRight = itemView.getRight() - 30;

            icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

            if (dX > 0 || dX < 0) {
                icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
            } else {
                background.setBounds(0, 0, 0, 0);
            }

            icon.draw(c);

        } catch (Throwable error) {
            SMTLogger.INSTANCE.printStackTrace(error);
        }
    }
}
