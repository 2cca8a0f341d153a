/*
 * A read-only list of version history entries. Each row shows an UpdateLogItem's version name, its
 * HTML change text rendered as styled text, and its time string. The adapter holds no state
 * besides the list the caller passed in and sets no listeners.
 */
package bom.game.tools.adapter.normal;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import bom.game.tools.adapter.BaseAdapter;
import bom.game.tools.adapter.ViewHolder;
import bom.game.tools.databinding.ItemUpdateLogBinding;
import bom.game.tools.item.UpdateLogItem;

import java.util.List;

/**
 * Version history: version name, change text (HTML) and release time of each entry.
 */
public class UpdateLogAdapter extends BaseAdapter<ItemUpdateLogBinding> {

    /**
     * Stored as given, so the row count follows the list's size at each getItemCount call.
     */
    private final List<UpdateLogItem> lists;

    public UpdateLogAdapter(Activity activity, List<UpdateLogItem> lists) {
        super(activity);
        this.lists = lists;
    }

    @Override
    public ViewHolder<ItemUpdateLogBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemUpdateLogBinding bind = ItemUpdateLogBinding.inflate(LayoutInflater.from(mContext));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bind.getRoot().setLayoutParams(layoutParams);
        return new ViewHolder<ItemUpdateLogBinding>(bind);
    }

    @Override
    public void onBindViewHolder(ViewHolder<ItemUpdateLogBinding> itemUpdateLogBindingViewHolder, int position) {
        final UpdateLogItem item = lists.get(position);
        itemUpdateLogBindingViewHolder.view.tvVersionName.setText(item.getVersionName());
        // Html.fromHtml turns tags such as <b> or <br> into styled spans. FROM_HTML_MODE_LEGACY
        // puts blank lines between block elements such as <p>, and plain text passes through
        // unchanged.
        itemUpdateLogBindingViewHolder.view.tvContent.setText(Html.fromHtml(item.getContent(), Html.FROM_HTML_MODE_LEGACY));
        itemUpdateLogBindingViewHolder.view.tvTime.setText(item.getUpdateTime());
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

}
