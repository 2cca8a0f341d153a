/*
 * Shows a chat-like list of FeedbackConversationItem messages. A message whose isSend is true sits
 * on the end side in the primary color; any other message sits on the start side in white. The
 * list is shared by reference, and the caller can read it through getList. addList appends one
 * message and reports a single insertion at the end. mContext comes from BaseAdapter, since this
 * class declares no field of its own.
 */
package bom.game.tools.adapter.normal;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bom.game.tools.R;
import bom.game.tools.adapter.BaseAdapter;
import bom.game.tools.adapter.ViewHolder;
import bom.game.tools.databinding.ItemFeedbackConversationBinding;
import bom.game.tools.item.FeedbackConversationItem;

import java.util.List;

public class FeedbackConversationAdapter extends BaseAdapter<ItemFeedbackConversationBinding> {

    private final List<FeedbackConversationItem> list;

    public FeedbackConversationAdapter(Context context, List<FeedbackConversationItem> list) {
        super(context);
        this.list = list;

    }

    public List<FeedbackConversationItem> getList() {
        return list;
    }

    /**
     * The new item always goes to the end, so the inserted index is the new size minus one: with
     * three messages already present, the fourth lands at index 3.
     */
    public void addList(FeedbackConversationItem item) {
        list.add(item);
        notifyItemInserted(list.size() - 1);
    }

    @Override
    public ViewHolder<ItemFeedbackConversationBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemFeedbackConversationBinding bind = ItemFeedbackConversationBinding.inflate(LayoutInflater.from(mContext));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bind.getRoot().setLayoutParams(layoutParams);
        return new ViewHolder<ItemFeedbackConversationBinding>(bind);
    }

    @Override
    public void onBindViewHolder(ViewHolder<ItemFeedbackConversationBinding> holder, int position) {
        holder.itemView.setTag(position);
        FeedbackConversationItem item = list.get(position);
        // Each branch sets both cvTo and cvMe as well as both colors. Recycled rows keep the last
        // message's settings, so leaving any of these out would show a message with the wrong side
        // or colors.
        if (item.isSend()) {
            // INVISIBLE keeps the hidden view's space, so rows on both sides reserve the same
            // room.
            holder.view.cvTo.setVisibility(View.INVISIBLE);
            holder.view.cvMe.setVisibility(View.VISIBLE);
            holder.view.linMessage.setGravity(Gravity.END);
            holder.view.tvMessage.setBackgroundColor(mContext.getColor(R.color.colorPrimary));
            holder.view.tvMessage.setTextColor(mContext.getColor(R.color.colorNoDarkWhite));
        } else {
            holder.view.cvMe.setVisibility(View.INVISIBLE);
            holder.view.cvTo.setVisibility(View.VISIBLE);
            holder.view.linMessage.setGravity(Gravity.START);
            holder.view.tvMessage.setBackgroundColor(mContext.getColor(R.color.colorWhite));
            holder.view.tvMessage.setTextColor(mContext.getColor(R.color.colorBlack));
        }
        holder.view.tvMessage.setText(item.getMessage());
        // When there is no time to show, tvTime becomes GONE rather than INVISIBLE, so those rows
        // take no extra height.
        if (item.isShowTime()) {
            holder.view.tvTime.setText(item.getTime());
            holder.view.tvTime.setVisibility(View.VISIBLE);
        } else {
            holder.view.tvTime.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
