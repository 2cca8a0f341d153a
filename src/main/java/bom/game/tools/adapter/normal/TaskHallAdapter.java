/*
 * Lists TaskHallItem entries with a title, a subtitle and an icon loaded through Glide; tapping a
 * row opens TaskActivity with the item's tid and subtitle. The click listener is attached once per
 * holder and reads the position tag that onBindViewHolder writes. setTag must therefore run on
 * every bind before a click can resolve its item.
 */
package bom.game.tools.adapter.normal;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import bom.game.tools.activity.normal.TaskActivity;
import bom.game.tools.adapter.BaseAdapter;
import bom.game.tools.adapter.ViewHolder;
import bom.game.tools.databinding.ItemTaskHallBinding;
import bom.game.tools.item.TaskHallItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class TaskHallAdapter extends BaseAdapter<ItemTaskHallBinding> {

    private final List<TaskHallItem> lists;

    public TaskHallAdapter(Activity activity, List<TaskHallItem> lists) {
        super(activity);
        this.lists = lists;
    }

    @Override
    public ViewHolder<ItemTaskHallBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemTaskHallBinding bind = ItemTaskHallBinding.inflate(LayoutInflater.from(mContext));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bind.getRoot().setLayoutParams(layoutParams);
        ViewHolder<ItemTaskHallBinding> itemTaskHallBindingViewHolder = new ViewHolder<ItemTaskHallBinding>(bind);
        // Reading the tag at click time, instead of capturing a position here, lets the listener
        // follow the holder through recycling; the holder has no position yet when it is created.
        itemTaskHallBindingViewHolder.itemView.setOnClickListener(v -> {
            final int position = (int) itemTaskHallBindingViewHolder.itemView.getTag();
            final TaskHallItem item = lists.get(position);
            final Intent intent = new Intent(mContext, TaskActivity.class);
            intent.putExtra("tid", item.getTid());
            intent.putExtra("subtitle", item.getSubTitle());
            mContext.startActivity(intent);
        });
        return itemTaskHallBindingViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder<ItemTaskHallBinding> itemTaskHallBindingViewHolder, int position) {
        itemTaskHallBindingViewHolder.itemView.setTag(position);
        final TaskHallItem item = lists.get(position);
        itemTaskHallBindingViewHolder.view.tvTitle.setText(item.getTitle());
        itemTaskHallBindingViewHolder.view.tvSubTitle.setText(item.getSubTitle());
        // Here Glide is tied to mContext rather than the application context used in TaskAdapter,
        // so loads follow that context's lifecycle. Disk caching is off, so icons are fetched
        // again whenever they are not in memory.
        Glide.with(mContext).load(item.getIcon()).diskCacheStrategy(DiskCacheStrategy.NONE).into(itemTaskHallBindingViewHolder.view.ivIcon);
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

}
