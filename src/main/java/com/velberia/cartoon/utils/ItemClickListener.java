/*
 * Callback for clicks on list items, passing the clicked view and its data item.
 */
package com.velberia.cartoon.utils;

import android.view.View;

public interface ItemClickListener<T> {

    void onItemClick(View view, T item);

}
