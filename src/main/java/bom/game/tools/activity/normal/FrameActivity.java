/*
 * Hosts the main screen: four fragment pages in a ViewPager2, driven by a bottom navigation bar
 * and kept in step in both directions. Swiping is disabled, so pages change only through the bar.
 * If a saved login flag is set, it rechecks the stored token through WebApi. It then either
 * refreshes the cached nickname and avatar in MMKV and the Common singleton, or clears all of that
 * login state. The back key needs two presses within two seconds to close the activity.
 */
package bom.game.tools.activity.normal;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import bom.game.tools.Common;
import bom.game.tools.R;
import bom.game.tools.activity.BaseAppCompatActivity;
import bom.game.tools.databinding.ActivityFrameBinding;
import bom.game.tools.fragment.normal.GameFragment;
import bom.game.tools.fragment.normal.HomeFragment;
import bom.game.tools.fragment.normal.MoreFragment;
import bom.game.tools.fragment.normal.UserFragment;
import bom.game.tools.util.ViewUtils;
import bom.game.tools.util.WebApi;

import com.google.android.material.navigation.NavigationBarView;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FrameActivity extends BaseAppCompatActivity {

    private ActivityFrameBinding mBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityFrameBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        // The page position comes from item.getOrder(), so the menu orders must be 0 to 3 in this
        // same sequence. For example, order 2 selects MoreFragment.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new HomeFragment());
        fragmentList.add(new GameFragment());
        fragmentList.add(new MoreFragment());
        fragmentList.add(new UserFragment());

        mBinding.vp2.setUserInputEnabled(false);
        // A limit of 4 with four pages keeps every page alive when it is off screen.
        mBinding.vp2.setOffscreenPageLimit(4);
        mBinding.vp2.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                return fragmentList.size();
            }

            @Override
            public Fragment createFragment(int position) {
                return fragmentList.get(position);
            }
        });
        mBinding.vp2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The menu item is picked by index, which relies on menu index and page position
                // being equal.
                mBinding.frameBnv.getMenu().getItem(position).setChecked(true);
            }
        });
        mBinding.frameBnv.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Passing false switches pages without the scroll animation.
                mBinding.vp2.setCurrentItem(item.getOrder(), false);
                return true;
            }
        });
        ViewUtils.clearBottomNavigationViewLongClickToast(mBinding.frameBnv,
                new int[] {R.id.item_home, R.id.item_game, R.id.item_more, R.id.item_user});

        MMKV mmkv = MMKV.defaultMMKV();
        if (mmkv.decodeBool("is_login", false)) {
            // The token defaults to "" when the flag is set but no token was stored.
            String token = mmkv.decodeString("login_token", "");
            WebApi.send("token_login", new WebApi.onWebApiListener() {
                @Override
                public void onSetParameter(TreeMap<String, String> parameter) {
                    parameter.put("token", token);
                }

                @Override
                public void onRequest(JSONObject jsonObject) throws JSONException {
                    int code = jsonObject.getInt("code");
                    // On success the nickname and avatar are written to both MMKV and Common, and
                    // the token is set in Common. Any other code clears Common and removes all
                    // four MMKV keys, so the next launch skips this check.
                    if (code == 0) {
                        String nick = jsonObject.getString("nick");
                        String head = jsonObject.getString("head");
                        mmkv.encode("login_nick", nick);
                        mmkv.encode("login_head", head);
                        Common common = Common.getInstance();
                        common.setLogin(true);
                        common.setNick(nick);
                        common.setHead(head);
                        common.setToken(token);
                    } else {
                        Common common = Common.getInstance();
                        common.setLogin(false);
                        common.setNick(null);
                        common.setHead(null);
                        common.setToken(null);
                        MMKV mmkv = MMKV.defaultMMKV();
                        mmkv.remove("login_nick");
                        mmkv.remove("login_head");
                        mmkv.remove("login_token");
                        mmkv.remove("is_login");
                        showWarn(jsonObject.getString("msg"));
                    }
                }

                @Override
                public void onRequestError(String error) {
                    // A network error leaves both the saved login state and Common unchanged.
                    showError(error);
                }
            });
        }

    }

    /**
     * Time of the last back press that showed the hint. Starting at 0 means the first press always
     * shows the hint.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        long time = System.currentTimeMillis();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A press at t shows the hint and sets firstTime to t. A press at t+1500 closes the
            // activity, while a press at t+2500 shows the hint again and restarts the window.
            if (time - firstTime < 2000) {
                finish();
            } else {
                showInfo("再按一次退出程序");
                firstTime = System.currentTimeMillis();
            }
            // Returning true consumes the back key, so the default back handling does not run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
