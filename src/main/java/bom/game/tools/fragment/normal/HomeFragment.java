/*
 * Fills the home screen from two WebApi requests started in InitLazy: rotation_chart feeds the
 * banner and home_notice feeds the notice list. Neither request sets extra parameters, and both
 * ignore errors, leaving the views as they were. The banner is hidden when the response has no
 * rotationChart value or the array is empty. The notice adapter is attached empty at once and gets
 * its list only when the response code is 1.
 */
package bom.game.tools.fragment.normal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import bom.game.tools.adapter.normal.HomeFragmentNoticeAdapter;
import bom.game.tools.adapter.normal.RotationChartAdapter;
import bom.game.tools.databinding.FragmentHomeBinding;
import bom.game.tools.fragment.BaseFragment;
import bom.game.tools.item.HomeNoticeItem;
import bom.game.tools.item.RotationChartItem;
import bom.game.tools.util.WebApi;

import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment<FragmentHomeBinding> {
    @Override
    public void InitLazy() {
        WebApi.send("rotation_chart", new WebApi.onWebApiListener() {
            @Override
            public void onSetParameter(TreeMap<String, String> parm) {}

            @Override
            public void onRequest(JSONObject object) throws JSONException {
                // isNull is true both when the key is missing and when it holds JSON null, so
                // either case hides the banner.
                if (!object.isNull("rotationChart")) {
                    JSONArray array = object.getJSONArray("rotationChart");
                    List<RotationChartItem> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        // getString and getInt throw JSONException on a missing field, which
                        // leaves onRequest before any banner change.
                        list.add(new RotationChartItem(
                                item.getString("image"),
                                item.getString("address"),
                                item.getInt("address_type")
                        ));
                    }
                    // The response may arrive after the fragment has left or its activity is
                    // closing. The banner is wired up only while both are still alive, since
                    // requireActivity and requireContext throw once the fragment is detached.
                    if (isAdded() && !requireActivity().isFinishing() && !requireActivity().isDestroyed()) {
                        binding().banner.addBannerLifecycleObserver(requireActivity());
                        binding().banner.setAdapter(new RotationChartAdapter(list, requireContext()));
                        binding().banner.setIndicator(new CircleIndicator(requireContext()));
                    }

                    // An empty array still installs an empty adapter above, and then hides the
                    // banner.
                    if (list.isEmpty()) {
                        binding().banner.setVisibility(View.GONE);
                    }
                } else {
                    binding().banner.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRequestError(String errorMsg) {

            }
        });

        // 通知数据初始化
        binding().rvNotice.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Attached with an empty list so the RecyclerView has an adapter before the response
        // arrives; setList replaces the data later.
        HomeFragmentNoticeAdapter adapter = new HomeFragmentNoticeAdapter(requireContext(), new ArrayList<>());
        binding().rvNotice.setAdapter(adapter);
        WebApi.send("home_notice", new WebApi.onWebApiListener() {
            @Override
            public void onSetParameter(TreeMap<String, String> parm) {}

            @Override
            public void onRequest(JSONObject object) throws JSONException {
                int code = object.getInt("code");
                // Any other code leaves the list empty. A missing field in an item throws before
                // setList, so no partial list is shown.
                if (code == 1) {
                    JSONArray array = object.getJSONArray("notice");
                    List<HomeNoticeItem> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jObject = array.getJSONObject(i);
                        HomeNoticeItem item = new HomeNoticeItem();
                        item.setId(jObject.getInt("id"));
                        item.setTitle(jObject.getString("title"));
                        item.setContent(jObject.getString("content"));
                        item.setAddress(jObject.getString("address"));
                        item.setJump(jObject.getInt("jump"));
                        item.setCreateTime(jObject.getString("create_time"));
                        list.add(item);
                    }
                    adapter.setList(list);
                }
            }

            @Override
            public void onRequestError(String errorMsg) {

            }
        });
    }

    @Override
    protected FragmentHomeBinding onCreateViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentHomeBinding.inflate(inflater);
    }
}
