/*
 * Lets each adapter row keep its view binding, so views are reached through typed fields instead
 * of being looked up each time.
 */
package bom.game.tools.adapter;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * Row holder. itemView is the binding's root and the binding stays reachable as view.
 */
public class ViewHolder<T extends ViewBinding> extends RecyclerView.ViewHolder {

    public T view;

    public ViewHolder(T binding) {
        // The binding's root becomes the holder's itemView, which RecyclerView lays out and
        // recycles.
        super(binding.getRoot());
        this.view = binding;
    }
}
