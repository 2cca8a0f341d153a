/*
 * Shows HomeNoticeItem notices with the title and content rendered from HTML. When a notice's
 * getJump is non-zero, the row shows ivJump and makes linJump clickable; a click hands the jump
 * value and address to JumpUtils. setList replaces the list reference and reports all of its items
 * as inserted starting at 0.
 */
package bom.game.tools.adapter.normal;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bom.game.tools.adapter.BaseAdapter;
import bom.game.tools.adapter.ViewHolder;
import bom.game.tools.databinding.ItemNoticeBinding;
import bom.game.tools.item.HomeNoticeItem;
import bom.game.tools.util.JumpUtils;

import java.util.List;

public class HomeFragmentNoticeAdapter extends BaseAdapter<ItemNoticeBinding> {

    private List<HomeNoticeItem> list;

    public HomeFragmentNoticeAdapter(Context context, List<HomeNoticeItem> list) {
        super(context);
        this.list = list;
    }

    /**
     * Only insertions are reported, from index 0, with no removal. The adapter's previous list is
     * therefore expected to be empty: going from 0 to 4 notices inserts positions 0 to 3.
     */
    public void setList(List<HomeNoticeItem> list) {
        this.list = list;
        notifyItemRangeInserted(0, list.size());
    }

    @Override
    public ViewHolder<ItemNoticeBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemNoticeBinding bind = ItemNoticeBinding.inflate(LayoutInflater.from(mContext));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bind.getRoot().setLayoutParams(layoutParams);
        return new ViewHolder<ItemNoticeBinding>(bind);
    }

    @Override
    public void onBindViewHolder(ViewHolder<ItemNoticeBinding> itemNoticeBindingViewHolder, int position) {
        final HomeNoticeItem item = list.get(position);
        itemNoticeBindingViewHolder.view.tvTitle.setText(Html.fromHtml(item.getTitle(), Html.FROM_HTML_MODE_LEGACY));
        itemNoticeBindingViewHolder.view.tvContent.setText(Html.fromHtml(item.getContent(), Html.FROM_HTML_MODE_LEGACY));
        itemNoticeBindingViewHolder.view.tvCreateTime.setText(item.getCreateTime());
        // Both branches set the listener, so a recycled row from a notice that jumps loses its
        // click handler when bound to a notice whose jump is 0.
        if (item.getJump() == 0) {
            itemNoticeBindingViewHolder.view.ivJump.setVisibility(View.GONE);
            itemNoticeBindingViewHolder.view.linJump.setOnClickListener(null);
        } else {
            itemNoticeBindingViewHolder.view.ivJump.setVisibility(View.VISIBLE);
            // The lambda captures this bind's item directly, so unlike the tag-based listeners
            // elsewhere, it needs no position lookup.
            itemNoticeBindingViewHolder.view.linJump.setOnClickListener(v -> {
                JumpUtils.toJump(item.getJump(), item.getAddress(), mContext);
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
