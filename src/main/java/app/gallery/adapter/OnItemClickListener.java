/*
 * Callback for a tapped item, given the tapped view and the item.
 */
package app.gallery.adapter;

import android.view.View;

public interface OnItemClickListener<T> {
    public void onItemClick(View view, T item);
}
