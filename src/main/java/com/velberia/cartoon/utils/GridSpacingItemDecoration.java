/*
 * Adds spacing between RecyclerView grid items: every item after the first two gets bottom
 * spacing, and items at span index 1 get left spacing.
 */
package com.velberia.cartoon.utils;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public GridSpacingItemDecoration(int spacing) {
        // In pixels, like the Rect offsets.
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
            if (position == 0 || position == 1) {
                outRect.top = 0;
                outRect.bottom = 0;
            } else {
                outRect.bottom = spacing;
            }
        // The list must use a GridLayoutManager; the cast fails otherwise.
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        // With spacing 16 and two columns of span size 1, position 3 has span index 1, so it gets
        // left 16 and bottom 16.
        int spanIndex = manager.getSpanSizeLookup().getSpanIndex(position, manager.getSpanCount());
        if (spanIndex == 1) {
            outRect.left = spacing;
        }
    }

}
