/*
 * Binds a list of SensitivityItem objects to rows that each show a title, a seek bar and a number,
 * and writes the user's bar moves straight back into those items. Each holder's listener is made
 * once in onCreateViewHolder. It finds its row through the position tag that onBindViewHolder
 * stores on the item view, so binding must set the tag before any user move can fire. Callers read
 * the edited values back through getItems, which returns the same list the adapter writes into.
 */
package bom.game.tools.adapter.normal;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.SeekBar;

import bom.game.tools.adapter.BaseAdapter;
import bom.game.tools.adapter.ViewHolder;
import bom.game.tools.databinding.ItemSensitivityBinding;
import bom.game.tools.item.SensitivityItem;

import java.util.List;

/**
 * Sensitivity rows: title, a seek bar over the value (x100, up to 1000 = 10.00) and the current
 * value. Moving the bar sets the item's value.
 */
public class SensitivityAdapter extends BaseAdapter<ItemSensitivityBinding> {

    /**
     * The seek bar listeners read this field afresh on every move, so after setItems they write
     * into the new list.
     */
    private List<SensitivityItem> items;

    public SensitivityAdapter(Activity activity, List<SensitivityItem> items) {
        super(activity);
        this.items = items;
    }

    /**
     * Returns the live backing list with the edited values.
     */
    public List<SensitivityItem> getItems() {
        return items;
    }

    /**
     * Replaces the whole list, kept as is, and redraws every row.
     */
    public void setItems(List<SensitivityItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder<ItemSensitivityBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's layout params are set by hand on the next lines
        // to fill the row width.
        ItemSensitivityBinding bind = ItemSensitivityBinding.inflate(LayoutInflater.from(mContext));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bind.getRoot().setLayoutParams(layoutParams);
        ViewHolder<ItemSensitivityBinding> holder = new ViewHolder<ItemSensitivityBinding>(bind);
        // Set once per holder; the position comes from the tag written in onBindViewHolder. Only
        // the user's moves change the value, so the bind's own setProgress (which caps values
        // above the bar's maximum) leaves the item as loaded.
        bind.sbSensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The tag is the Integer set in onBindViewHolder, and the cast unboxes it.
                    // When a holder is rebound to another row, its moves go to that row's item.
                    int position = (int) holder.itemView.getTag();
                    // Stores the raw bar progress, so a bar at 250 stores 250, not 2.5.
                    items.get(position).setValue(progress);
                    bind.tvSensitivity.setText(String.valueOf(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder<ItemSensitivityBinding> holder, int position) {
        holder.itemView.setTag(position);
        SensitivityItem item = items.get(position);
        holder.view.tvTitle.setText(item.getTitle());
        holder.view.sbSensitivity.setProgress(item.getValue());
        // The text shows the item's own value. A loaded value above the bar's maximum therefore
        // shows its true number while the bar sits at its end.
        holder.view.tvSensitivity.setText(String.valueOf(item.getValue()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
