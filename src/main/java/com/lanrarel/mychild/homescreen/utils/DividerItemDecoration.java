/*
 * Reads the theme's listDivider drawable once. getItemOffsets reserves a gap after each item
 * except the adapter's last, and onDraw paints the drawable into those gaps. VERTICAL puts the gap
 * below each item; any other orientation value is treated as horizontal, with the gap on the
 * right.
 */
package com.lanrarel.mychild.homescreen.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws the theme's list divider between the items of a RecyclerView whose items run in the
 * given orientation (LinearLayoutManager.VERTICAL or HORIZONTAL).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final boolean vertical;
    private final int size;

    public DividerItemDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
        vertical = orientation == LinearLayoutManager.VERTICAL;
        // Gap thickness is the drawable's intrinsic height (vertical) or width, raised to at least
        // 1 px, so an intrinsic -1 or 0 becomes 1. With no drawable it is 0.
        size = divider == null ? 0
                : Math.max(1, vertical ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth());
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // Room for a divider after every item but the last.
        boolean last = itemPosition == parent.getAdapter().getItemCount() - 1;
        int space = last ? 0 : size;
        // Rect order is left, top, right, bottom, so only the bottom (vertical) or right offset is
        // ever non-zero.
        outRect.set(0, 0, vertical ? 0 : space, vertical ? space : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (divider == null) {
            return;
        }
        // Stops before the last attached child, so nothing is drawn after the last visible view.
        // Each divider starts past the child's margin and spans the parent's width or height
        // inside its padding.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            if (vertical) {
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size);
            } else {
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
