/*
 * Lets ButterKnife bind CartoonDetailActivity by returning a new CartoonDetailActivityBinder,
 * built from the target, finder and source, as the Unbinder.
 */
package com.velberia.cartoon.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CartoonDetailActivity_ViewBinder implements ViewBinder<CartoonDetailActivity> {
    @Override
    public Unbinder bind(Finder finder, CartoonDetailActivity target, Object source) {
        return new CartoonDetailActivityBinder<>(target, finder, source);
    }
}
