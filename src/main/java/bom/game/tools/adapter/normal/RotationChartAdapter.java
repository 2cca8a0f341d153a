/*
 * Feeds the home banner. The banner library creates the pages through onCreateHolder and fills
 * them through onBindView, giving each call the page's item. A tap on a page is handed to
 * JumpUtils with that item's address type and address, which choose where the tap leads.
 */
package bom.game.tools.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import bom.game.tools.adapter.ViewHolder;
import bom.game.tools.databinding.FragmentRotationChartBinding;
import bom.game.tools.item.RotationChartItem;
import bom.game.tools.util.JumpUtils;

import com.bumptech.glide.Glide;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

/**
 * Home banner pages. Each page shows its image; a tap jumps by the page's address type.
 */
public class RotationChartAdapter extends BannerAdapter<RotationChartItem, ViewHolder<FragmentRotationChartBinding>> {

    /**
     * Kept here because this class extends BannerAdapter, not BaseAdapter.
     */
    private final Context mContext;

    public RotationChartAdapter(List<RotationChartItem> lists, Context context) {
        super(lists);
        this.mContext = context;
        // The banner sets the page click itself and hands this listener the page's item.
        setOnBannerListener((item, position) -> JumpUtils.toJump(item.getAddressType(), item.getAddress(), mContext));
    }

    @Override
    public ViewHolder<FragmentRotationChartBinding> onCreateHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the size is set explicitly below.
        FragmentRotationChartBinding bind = FragmentRotationChartBinding.inflate(LayoutInflater.from(mContext));
        // ViewPager2 needs every page to fill it.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bind.getRoot().setLayoutParams(layoutParams);
        return new ViewHolder<FragmentRotationChartBinding>(bind);
    }

    @Override
    public void onBindView(ViewHolder<FragmentRotationChartBinding> holder, RotationChartItem item, int position, int size) {
        // Glide loads the image URL asynchronously into the page's image view; the request is tied
        // to mContext.
        Glide.with(mContext).load(item.getImage()).into(holder.view.ivImg);
    }

}
