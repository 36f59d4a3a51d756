/*
 * Plugs CartoonCollectFragment into ButterKnife: bind passes the target, finder and source to a
 * new CartoonCollectFragmentBinder and returns it as the Unbinder.
 */
package com.velberia.cartoon.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CartoonCollectFragment_ViewBinder implements ViewBinder<CartoonCollectFragment> {
  @Override
  public Unbinder bind(Finder finder, CartoonCollectFragment target, Object source) {
    return new CartoonCollectFragmentBinder<>(target, finder, source);
  }
}
