package bom.game.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in Robolectric from MainActivity against a backend stand-in that is already
 * running on the manifest's web_api address, and prints each screen it reaches (README).
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "run-app-device");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(main.getClass().getName(), main.getWindow().getDecorView());
        Intent next = null;
        Dialog dialog = null;
        for (long end = System.currentTimeMillis() + 15000; next == null && dialog == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
            next = shadowOf(main).getNextStartedActivity();
            dialog = ShadowDialog.getLatestDialog();
        }
        if (dialog != null) {
            print("dialog", dialog.getWindow().getDecorView());
        } else if (next == null) {
            System.out.println("no next screen within 15 s");
        } else {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(cls, next).setup().get();
            for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(10)) {
                ShadowLooper.idleMainLooper();
            }
            print(screen.getClass().getName(), screen.getWindow().getDecorView());
        }
    }

    private static void print(String name, View root) {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("[screen] " + name + ":" + texts);
    }

    private static void collect(View v, StringBuilder texts) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            texts.append(" | ").append(((TextView) v).getText().toString().replace('\n', ' '));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
