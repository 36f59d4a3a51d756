/*
 * Looks up an ImageHolder's icon ImageView and name TextView by id in the given source and stores
 * them in the holder. Unbind nulls both and the target, and throws if it is called a second time.
 */
package com.velberia.cartoon.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.velberia.cartoon.R;

public class ImageHolderBinder<T extends CartoonAdapter.ImageHolder> implements Unbinder {
  protected T target;

  public ImageHolderBinder(final T target, Finder finder, Object source) {
    this.target = target;

    // Both ids are required, so the row layout must contain an ImageView icon and a TextView name.
    target.icon = finder.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.name = finder.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.icon = null;
    target.name = null;

    this.target = null;
  }
}
