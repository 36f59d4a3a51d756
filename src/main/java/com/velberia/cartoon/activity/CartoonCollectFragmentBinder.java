/*
 * Binds the collect fragment's recycler list and request-state view into its fields by view id
 * when constructed, and clears both in unbind. The target stays held until unbind nulls it, so
 * calling unbind a second time throws IllegalStateException.
 */
package com.velberia.cartoon.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.aspsine.irecyclerview.IRecyclerView;
import com.velberia.cartoon.R;
import com.velberia.cartoon.widget.RequestStateView;

public class CartoonCollectFragmentBinder<T extends CartoonCollectFragment> implements Unbinder {
  protected T target;

  public CartoonCollectFragmentBinder(final T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type, so the
    // fragment's layout must contain both views.
    target.recyclerView = finder.findRequiredViewAsType(source, R.id.recylerView, "field 'recyclerView'", IRecyclerView.class);
    target.requestStateView = finder.findRequiredViewAsType(source, R.id.requestStateView, "field 'requestStateView'", RequestStateView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.requestStateView = null;

    this.target = null;
  }
}
