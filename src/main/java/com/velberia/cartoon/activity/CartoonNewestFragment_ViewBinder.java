/*
 * Lets ButterKnife bind CartoonNewestFragment by returning a new CartoonNewestFragmentBinder,
 * built from the target, finder and source, as the Unbinder.
 */
package com.velberia.cartoon.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CartoonNewestFragment_ViewBinder implements ViewBinder<CartoonNewestFragment> {
    @Override
    public Unbinder bind(Finder finder, CartoonNewestFragment target, Object source) {
        return new CartoonNewestFragmentBinder<>(target, finder, source);
    }
}
