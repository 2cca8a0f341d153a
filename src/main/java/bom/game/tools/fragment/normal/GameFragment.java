/*
 * Lists the supported games installed on the device and shows the stored file-access mode. After
 * the first visible resume, InitLazy requests support_game and builds a map keyed by package name.
 * A worker thread then matches that map against the installed packages and hands the matches to
 * GameFragmentGameAdapter on the UI thread. The mode is an UltraFileModel ordinal stored in MMKV;
 * onResume displays it, and tapping the label clears it to -1.
 */
package bom.game.tools.fragment.normal;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import bom.game.tools.adapter.normal.GameFragmentGameAdapter;
import bom.game.tools.databinding.FragmentGameBinding;
import bom.game.tools.fragment.BaseFragment;
import bom.game.tools.item.GamesItem;
import bom.game.tools.util.AppUtils;
import bom.game.tools.util.WebApi;

import com.exclusive.order.ultra.file.UltraFileModel;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameFragment extends BaseFragment<FragmentGameBinding> {
    private GameFragmentGameAdapter adapter;

    @Override
    protected FragmentGameBinding onCreateViewBinding(LayoutInflater inflater, ViewGroup container) {
        FragmentGameBinding binding = FragmentGameBinding.inflate(inflater);
        // Writes -1, the value onResume treats as no selection, and refreshes the list only if
        // loadGame has already built the adapter.
        binding.tvUltraFileModel.setOnClickListener(v -> {
            binding.tvUltraFileModel.setText("未选择");
            MMKV.defaultMMKV().encode("UltraFileModel", -1);
            if (adapter != null) adapter.notifyAllItem();
        });
        return binding;
    }

    @Override
    public void InitLazy() {
        loadSupportGame();
    }


    public void loadSupportGame() {
        //请求支持游戏列表
        WebApi.send("support_game", new WebApi.onWebApiListener() {
            @Override
            public void onSetParameter(TreeMap<String, String> map) {
                //设置参数
                map.put("version", AppUtils.getVersionCode(requireContext()) + "");
            }

            @Override
            public void onRequest(JSONObject jsonObject) throws JSONException {
                // Any other code, like onRequestError, leaves linLoad shown, since only loadGame's
                // success path hides it.
                if (jsonObject.getInt("code") == 1) {
                    JSONArray ja = jsonObject.getJSONArray("games");
                    Map<String, GamesItem> gameItems = new HashMap<>();
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        String packageName = jo.getString("package_name");
                        GamesItem gamesItem = new GamesItem();
                        gamesItem.setPackageName(packageName);
                        gamesItem.setTag(jo.getString("tag"));
                        gamesItem.setActivityNumber(jo.getInt("activity_number"));
                        gamesItem.setFile(jo.getInt("is_file") == 1);
                        gamesItem.setDoc(jo.getInt("is_doc") == 1);
                        gamesItem.setShell(jo.getInt("is_shell") == 1);
                        gamesItem.setRoot(jo.getInt("is_root") == 1);
                        gamesItem.setMember(jo.getInt("is_member") == 1);
                        // Keyed by package name, so a later entry with the same package_name
                        // replaces an earlier one.
                        gameItems.put(packageName, gamesItem);
                    }
                    loadGame(gameItems);
                }
            }

            @Override
            public void onRequestError(String tip) {

            }
        });
    }

    private void loadGame(Map<String, GamesItem> items) {
        // Querying every installed package and loading icons and labels runs off the UI thread;
        // each view change is posted back through runOnUiThread.
        new Thread(() -> {
            try {
                List<GamesItem> games = new ArrayList<>();
                //加载支持游戏
                PackageManager pm = requireContext().getPackageManager();
                List<PackageInfo> packageList = pm.getInstalledPackages(0);
                // One package or none is taken as the list not being readable yet. The tvPs hint
                // is shown, the thread waits one second and loadGame is posted again, starting a
                // fresh thread. This repeats until more packages return or the fragment detaches,
                // when runOnUiThread drops the retry.
                if (packageList.size() <= 1) {
                    runOnUiThread(() -> binding().tvPs.setVisibility(View.VISIBLE));
                    //应用列表暂不可用，稍后重试
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    //再次加载
                    runOnUiThread(() -> loadGame(items));
                    return;
                }
                // The result follows the installed-package order, not the server's order, and
                // holds only games that are installed.
                for (int i = 0; i < packageList.size(); i++) {
                    PackageInfo pinfo = packageList.get(i);
                    if (items.containsKey(pinfo.packageName)) {
                        GamesItem gamesItem = items.get(pinfo.packageName);
                        if (gamesItem == null) continue;
                        gamesItem.setDrawable(pinfo.applicationInfo.loadIcon(pm));
                        gamesItem.setLabel(pinfo.applicationInfo.loadLabel(pm));
                        games.add(gamesItem);
                    }
                }
                runOnUiThread(() -> {
                    binding().linLoad.setVisibility(View.GONE);
                    binding().rvGame.setLayoutManager(new LinearLayoutManager(requireContext()));
                    adapter = new GameFragmentGameAdapter(requireContext(), games);
                    binding().rvGame.setAdapter(adapter);
                });
            } catch (Exception ignored) {
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // BaseFragment.onResume has already run lazyLoad here. The value is checked against 0..3
        // before indexing values(), so -1 or an unknown number shows the not-selected text.
        int model = MMKV.defaultMMKV().decodeInt("UltraFileModel", -1);
        if (model > -1 && model < 4) {
            switch (UltraFileModel.values()[model]) {
                case FILE:
                    binding().tvUltraFileModel.setText("FILE");
                    break;
                case DOCUMENT:
                    binding().tvUltraFileModel.setText("DOCUMENT");
                    break;
                case SHIZUKU:
                    binding().tvUltraFileModel.setText("SHIZUKU");
                    break;
                case ROOT:
                    binding().tvUltraFileModel.setText("ROOT");
                    break;
            }
        } else binding().tvUltraFileModel.setText("未选择");
        // The adapter is notified only once loadGame has created it.
        if (adapter != null) adapter.notifyAllItem();
    }
}
