package bom.game.tools;

import static org.junit.Assert.fail;

import android.app.Application;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/**
 * Base of the app's tests: the backend stand-in runs on the port of the manifest's web_api for each
 * test, the device has an Android ID, and the app-wide Common state starts fresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String address = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("web_api");
        server = new BackendServer(Uri.parse(address).getPort());
        server.start();
        Field instance = Common.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
    }

    /** Also ends the screens' own worker threads (countdowns, polling), which would post into the next test. */
    @After
    public void stopServer() throws InterruptedException {
        server.stop();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t != Thread.currentThread() && Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().startsWith("bom.game.tools.activity"))) {
                t.interrupt();
                t.join(200);
                if (t.isAlive()) {
                    t.stop();
                }
            }
        }
    }

    /** Runs the main looper until the condition holds; WebApi answers from a background thread. */
    protected static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Text of the latest ToastUtils toast. */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        return view == null ? ShadowToast.getTextOfLatestToast() : ((TextView) view.findViewById(R.id.tv_text)).getText().toString();
    }
}
