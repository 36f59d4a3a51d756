/*
 * Lets ButterKnife bind a CartoonAdapter.ImageHolder by returning an ImageHolderBinder, which
 * fills the holder's icon and name fields from the source.
 */
package com.velberia.cartoon.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CartoonAdapter$ImageHolder_ViewBinder implements ViewBinder<CartoonAdapter.ImageHolder> {
  @Override public Unbinder bind(final Finder finder, final CartoonAdapter.ImageHolder target,
      Object source) {
    return new ImageHolderBinder<>(target, finder, source);
  }
}
