package bom.game.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.viewpager2.widget.ViewPager2;

import bom.game.tools.activity.normal.FrameActivity;
import bom.game.tools.fragment.normal.GameFragment;
import bom.game.tools.fragment.normal.HomeFragment;
import bom.game.tools.fragment.normal.MoreFragment;
import bom.game.tools.fragment.normal.UserFragment;
import bom.game.tools.util.ToastUtils;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** FrameActivity reached from MainActivity: its four pages, the back key, and the custom toast. */
public class FrameTest extends AppTestCase {

    private FrameActivity frame() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(a::isFinishing);
        Intent i = shadowOf(a).getNextStartedActivity();
        return Robolectric.buildActivity(FrameActivity.class, i).setup().get();
    }

    @Test
    public void bottomNavigationSwitchesTheFourPagesAndMenuKeepsInStep() {
        FrameActivity f = frame();
        ViewPager2 vp = f.findViewById(R.id.vp2);
        Menu menu = ((BottomNavigationView) f.findViewById(R.id.frame_bnv)).getMenu();
        int[] ids = {R.id.item_home, R.id.item_game, R.id.item_more, R.id.item_user};
        Class<?>[] pages = {HomeFragment.class, GameFragment.class, MoreFragment.class, UserFragment.class};
        for (int p : new int[] {1, 2, 3, 0}) {
            f.findViewById(ids[p]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(p, vp.getCurrentItem());
            assertTrue(menu.findItem(ids[p]).isChecked());
            assertTrue(pages[p].isInstance(f.getSupportFragmentManager().findFragmentByTag("f" + p)));
        }
        vp.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        assertTrue(menu.findItem(R.id.item_more).isChecked());
    }

    @Test
    public void backOnceShowsHintAndTwiceWithinTwoSecondsFinishes() {
        FrameActivity f = frame();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        f.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", toast());
        assertFalse(f.isFinishing());
        f.dispatchKeyEvent(back);
        assertTrue(f.isFinishing());
    }

    @Test
    public void toastShowsInfoWarningAndErrorInTheirOwnColourAndIcon() {
        FrameActivity f = frame();
        int[] colours = {R.color.colorPrimary, R.color.colorWarn, R.color.colorError};
        int[] icons = {R.drawable.ic_toast_info, R.drawable.ic_toast_warn, R.drawable.ic_toast_error};
        String[] texts = {"信息", "警告", "错误"};
        Runnable[] show = {() -> ToastUtils.showInfo(f, texts[0]), () -> ToastUtils.showWarn(f, texts[1]),
                () -> ToastUtils.showError(f, texts[2])};
        for (int t = 0; t < 3; t++) {
            show[t].run();
            Toast toast = ShadowToast.getLatestToast();
            assertEquals(texts[t], toast());
            CardView card = toast.getView().findViewById(R.id.cv_back);
            assertEquals(f.getColor(colours[t]), card.getCardBackgroundColor().getDefaultColor());
            ImageView icon = toast.getView().findViewById(R.id.iv_icon);
            assertEquals(icons[t], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        assertNotEquals(f.getColor(colours[0]), f.getColor(colours[1]));
        assertNotEquals(f.getColor(colours[1]), f.getColor(colours[2]));
    }
}
