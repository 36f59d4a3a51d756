/*
 * Lets ButterKnife bind CartoonHotestFragment by returning a new CartoonHotestFragmentBinder,
 * built from the target, finder and source, as the Unbinder.
 */
package com.velberia.cartoon.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CartoonHotestFragment_ViewBinder implements ViewBinder<CartoonHotestFragment> {
    @Override
    public Unbinder bind(Finder finder, CartoonHotestFragment target, Object source) {
        return new CartoonHotestFragmentBinder<>(target, finder, source);
    }
}
