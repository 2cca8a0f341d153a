/*
 * Sets up the app's libraries when the process starts, and keeps two shared static values that any
 * screen can read: the application Context and the package of the game being edited.
 */
package bom.game.tools;

import android.app.Application;
import android.content.Context;

import com.exclusive.order.ultra.file.UltraFile;
import com.exclusive.order.ultra.file.UltraFileConfig;
import com.exclusive.order.ultra.file.UltraFileModel;
import com.tencent.mmkv.MMKV;

/**
 * The application. It sets up MMKV and UltraFile, restores the saved file mode and keeps the
 * package of the game currently being edited.
 */
public class App extends Application {

    /**
     * Null until onCreate runs.
     */
    private static Context appContext;
    // Empty until a game is opened, so callers can call equals on it directly.
    private static String gamePackageName = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so anything called during the setup below can already use getAppContext.
        appContext = this;
        // Must come before the defaultMMKV read below.
        MMKV.initialize(this);
        UltraFile.init(this);
        // SelectFileModelActivity saves the chosen mode as its ordinal; -1 means none chosen.
        int mode = MMKV.defaultMMKV().decodeInt("UltraFileModel", -1);
        // Only ordinals 0 to 3 are applied as an index into UltraFileModel.values(); any other
        // saved value leaves the file model untouched.
        if (mode > -1 && mode < 4) {
            UltraFileConfig.instance.setFileModel(UltraFileModel.values()[mode]);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getGamePackageName() {
        return gamePackageName;
    }

    public static void setGamePackageName(String packageName) {
        gamePackageName = packageName;
    }
}
