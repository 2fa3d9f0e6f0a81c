/*
 * Reserves space under qualifying rows in getItemOffsets and paints the drawable into that space
 * in onDrawOver; both ask hasDividerBelow, so the gap and the line always match. The gap uses
 * mDividerHeight even while no drawable is set, so a height alone leaves blank space.
 */
package com.talletia.mifavor.androidx.preference;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the divider below each row of a preference list; below the last row only when allowed.
 */
class DividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;
    private int mDividerHeight;
    private boolean mAllowDividerAfterLastItem;

    /**
     * Resets the height to the drawable's own, so call setDividerHeight afterwards to override it.
     */
    void setDivider(Drawable divider) {
        mDivider = divider;
        mDividerHeight = divider == null ? 0 : divider.getIntrinsicHeight();
    }

    void setDividerHeight(int dividerHeight) {
        mDividerHeight = dividerHeight;
    }

    void setAllowDividerAfterLastItem(boolean allowDividerAfterLastItem) {
        mAllowDividerAfterLastItem = allowDividerAfterLastItem;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (hasDividerBelow(view, parent)) {
                // Drawn after the rows, starting at the row's bottom edge and spanning the list's
                // full width.
                int top = (int) view.getY() + view.getHeight();
                mDivider.setBounds(0, top, parent.getWidth(), top + mDividerHeight);
                mDivider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state) {
        if (hasDividerBelow(view, parent)) {
            outRect.bottom = mDividerHeight;
        }
    }

    private boolean hasDividerBelow(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        // With 5 items, positions 0 to 3 get a divider; position 4 gets one only when allowed.
        return mAllowDividerAfterLastItem || position < itemCount(parent) - 1;
    }

    private static int itemCount(RecyclerView parent) {
        return parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
    }
}
