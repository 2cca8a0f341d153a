/*
 * Shows the steps of a task, one TaskItem per row, with a step counter, HTML text, an image loaded
 * through Glide and an optional tvOther button. The button's listener is set once per holder. On
 * click, it finds its item through the position tag written at bind and passes getOther and
 * getOther_key to JumpUtils.
 */
package bom.game.tools.adapter.normal;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bom.game.tools.App;
import bom.game.tools.adapter.BaseAdapter;
import bom.game.tools.adapter.ViewHolder;
import bom.game.tools.databinding.ItemTaskBinding;
import bom.game.tools.item.TaskItem;
import bom.game.tools.util.JumpUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class TaskAdapter extends BaseAdapter<ItemTaskBinding> {

    private final List<TaskItem> lists;

    public TaskAdapter(Activity activity, List<TaskItem> lists) {
        super(activity);
        this.lists = lists;
    }

    @Override
    public ViewHolder<ItemTaskBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemTaskBinding bind = ItemTaskBinding.inflate(LayoutInflater.from(mContext));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bind.getRoot().setLayoutParams(layoutParams);
        ViewHolder<ItemTaskBinding> itemTaskBindingViewHolder = new ViewHolder<ItemTaskBinding>(bind);
        itemTaskBindingViewHolder.view.tvOther.setOnClickListener(v -> {
            final int position = (int) itemTaskBindingViewHolder.itemView.getTag();
            final TaskItem item = lists.get(position);
            JumpUtils.toJump(item.getOther(), item.getOther_key(), mContext);
        });
        return itemTaskBindingViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder<ItemTaskBinding> itemTaskBindingViewHolder, int position) {
        itemTaskBindingViewHolder.itemView.setTag(position);
        final TaskItem item = lists.get(position);
        // Positions are zero-based, so the first of four rows reads 当前第1/4步骤. The total is the
        // list size at the moment of binding.
        String stepString = "当前第" + (position + 1) + "/" + lists.size() + "步骤";
        itemTaskBindingViewHolder.view.tvStep.setText(stepString);
        itemTaskBindingViewHolder.view.tvText.setText(Html.fromHtml(item.getContent(), Html.FROM_HTML_MODE_LEGACY));
        // Glide is tied to the application context, not the activity, and disk caching is off, so
        // each bind loads the image from its source again unless Glide's memory cache still holds
        // it.
        Glide.with(App.getAppContext()).load(item.getImage()).diskCacheStrategy(DiskCacheStrategy.NONE).into(itemTaskBindingViewHolder.view.ivImage);
        // A getOther value of 0 hides the button. Any other value shows it and is also the jump
        // value sent to JumpUtils on click.
        if (item.getOther() == 0) {
            itemTaskBindingViewHolder.view.tvOther.setVisibility(View.GONE);
        } else {
            itemTaskBindingViewHolder.view.tvOther.setVisibility(View.VISIBLE);
            itemTaskBindingViewHolder.view.tvOther.setText(item.getOther_title());
        }
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

}
