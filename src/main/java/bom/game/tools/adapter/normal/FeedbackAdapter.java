/*
 * Lists the user's feedback threads. onBindViewHolder stores each row's position in the row view's
 * tag, and the click listener, set once when the holder is created, reads that tag to find the
 * item. This keeps the right item after a holder is reused for another row.
 */
package bom.game.tools.adapter.normal;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import bom.game.tools.activity.normal.FeedbackConversationActivity;
import bom.game.tools.adapter.BaseAdapter;
import bom.game.tools.adapter.ViewHolder;
import bom.game.tools.databinding.ItemFeedbackBinding;
import bom.game.tools.item.FeedbackItem;

import java.util.List;

/**
 * The user's feedback threads with their reply status. Tapping a row opens its conversation.
 */
public class FeedbackAdapter extends BaseAdapter<ItemFeedbackBinding> {

    /**
     * The caller's list is kept by reference; after changing it, the caller must notify the
     * adapter.
     */
    private final List<FeedbackItem> lists;

    public FeedbackAdapter(Activity activity, List<FeedbackItem> lists) {
        super(activity);
        this.lists = lists;
    }

    @Override
    public ViewHolder<ItemFeedbackBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root gets explicit width and height on the next lines:
        // full width, height of its content.
        ItemFeedbackBinding bind = ItemFeedbackBinding.inflate(LayoutInflater.from(mContext));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bind.getRoot().setLayoutParams(layoutParams);
        ViewHolder<ItemFeedbackBinding> itemFeedbackBindingViewHolder = new ViewHolder<ItemFeedbackBinding>(bind);
        itemFeedbackBindingViewHolder.itemView.setOnClickListener(v -> {
            // The tag is read at tap time, not when the holder was created, because the holder may
            // since have been bound to another row.
            final int position = (int) itemFeedbackBindingViewHolder.itemView.getTag();
            final FeedbackItem item = lists.get(position);
            final Intent intent = new Intent(mContext, FeedbackConversationActivity.class);
            // The conversation screen receives the thread's id and title under these keys.
            intent.putExtra("id", item.getId());
            intent.putExtra("title", item.getTitle());
            mContext.startActivity(intent);
        });
        return itemFeedbackBindingViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder<ItemFeedbackBinding> itemFeedbackBindingViewHolder, int position) {
        // Written on every bind, before any tap can read it.
        itemFeedbackBindingViewHolder.itemView.setTag(position);
        final FeedbackItem item = lists.get(position);
        itemFeedbackBindingViewHolder.view.tvTitle.setText(item.getTitle());
        // 1 means the thread has a reply; any other status is still waiting.
        itemFeedbackBindingViewHolder.view.tvStatus.setText(item.getStatus() == 1 ? "已回复" : "待回复");
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

}
