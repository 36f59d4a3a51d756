package com.velberia.cartoon.utils;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.g {

    private int spacing;

    public GridSpacingItemDecoration(int spacingDp) {
        // Stored unconverted; Rect offsets are in pixels.
        this.spacing = spacingDp;
    }

    @Override
    public void a(Rect outRect, View view, RecyclerView parent, RecyclerView.t state) {
        int position = parent.g(view);
            // The first two positions get no top or bottom offset; every later item gets bottom
            // spacing.
            if (position == 0 || position == 1) {
                outRect.top = 0;
                outRect.bottom = 0;
            } else {
                outRect.bottom = spacing;
            }
        // Throws ClassCastException unless the RecyclerView uses a GridLayoutManager.
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        int spanSize = manager.b().a(position, manager.c());
        if (spanSize == 1) {
            outRect.left = spacing;
        }
    }

}
