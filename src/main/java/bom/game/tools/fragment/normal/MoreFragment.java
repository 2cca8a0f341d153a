/*
 * Shows a fixed four-column grid of tool modules, each pairing an icon and a label with an
 * activity class, all handed to MoreFragmentModuleAdapter.
 */
package bom.game.tools.fragment.normal;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import bom.game.tools.R;
import bom.game.tools.activity.more.CompassActivity;
import bom.game.tools.activity.more.DeviceInfoActivity;
import bom.game.tools.adapter.normal.MoreFragmentModuleAdapter;
import bom.game.tools.databinding.FragmentMoreBinding;
import bom.game.tools.fragment.BaseFragment;
import bom.game.tools.item.ModuleItem;

import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends BaseFragment<FragmentMoreBinding> {
    @Override
    public void InitLazy() {
        // 添加模组数据
        List<ModuleItem> moduleList = new ArrayList<>();
        // Grid order follows insertion order, so the compass tile comes first.
        moduleList.add(new ModuleItem(R.drawable.ic_compass, "游戏准心", CompassActivity.class));
        moduleList.add(new ModuleItem(R.drawable.ic_device, "设备信息", DeviceInfoActivity.class));
        // 初始化模组列表
        binding().rvModule.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        binding().rvModule.setAdapter(new MoreFragmentModuleAdapter(requireContext(), moduleList));
    }

    @Override
    protected FragmentMoreBinding onCreateViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentMoreBinding.inflate(inflater);
    }
}
