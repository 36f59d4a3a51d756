/*
 * Fills a CartoonDetailActivity's banner container, title, collect icon and view pager fields, and
 * attaches debounced click listeners that call its collect() and share() methods. The two clicked
 * views are also kept here so unbind can detach their listeners. Unbind then nulls the activity's
 * fields and the binder's own target, and a repeat call throws IllegalStateException.
 */
package com.velberia.cartoon.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.velberia.cartoon.R;

/**
 * CartoonDetailActivity 的控件绑定
 */
public class CartoonDetailActivityBinder<T extends CartoonDetailActivity> implements Unbinder {
    protected T target;

    /**
     * Views that received click listeners, kept only so unbind can clear them; the share view has
     * no matching field in the activity.
     */
    private View collectView;
    private View shareView;

    public CartoonDetailActivityBinder(final T target, Finder finder, Object source) {
        this.target = target;

        target.mibanner = finder.findRequiredViewAsType(source, R.id.adLayout, "field 'mibanner'", RelativeLayout.class);
        target.mTitle = finder.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        View view;
        // The collect view is looked up once as a plain View, then cast to ImageView for the field
        // and reused for the click listener.
        view = finder.findRequiredView(source, R.id.collect, "field 'mCollect' and method 'collect'");
        target.mCollect = finder.castView(view, R.id.collect, "field 'mCollect'", ImageView.class);
        collectView = view;
        // A debouncing listener drops a second click that arrives before the first has been
        // handled, so a double tap calls collect() only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.collect();
            }
        });
        target.viewPager = finder.findRequiredViewAsType(source, R.id.viewPage, "field 'viewPager'", ViewPager.class);
        view = finder.findRequiredView(source, R.id.share, "method 'share'");
        shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.share();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mibanner = null;
        target.mTitle = null;
        target.mCollect = null;
        target.viewPager = null;

        // Clearing the listeners stops the anonymous callbacks, which capture the activity, from
        // staying reachable through the views.
        collectView.setOnClickListener(null);
        collectView = null;
        shareView.setOnClickListener(null);
        shareView = null;

        this.target = null;
    }
}
