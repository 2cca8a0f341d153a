/*
 * Base class for the list adapters: it gives each subclass the context it needs, and fixes each
 * adapter's holder to ViewHolder of its binding type.
 */
package bom.game.tools.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * Base of the list adapters. Each row is one view binding, held by a ViewHolder.
 */
public abstract class BaseAdapter<T extends ViewBinding> extends RecyclerView.Adapter<ViewHolder<T>> {

    /**
     * Used by subclasses to inflate rows, start activities and load images.
     */
    protected Context mContext;

    public BaseAdapter(Context context) {
        this.mContext = context;
    }
}
