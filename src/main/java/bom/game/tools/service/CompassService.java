/*
 * Shows an overlay window holding one ImageView for as long as the service lives. onCreate loads
 * the saved id, adds the view to the WindowManager and then registers the receiver, and onDestroy
 * undoes these steps in reverse. Both the receiver and the saved preference feed setCompass, which
 * maps an id through CompassImage. The static isRunning flag mirrors this lifetime for other
 * classes in the same process.
 */
package bom.game.tools.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;

import bom.game.tools.databinding.WindowCompassBinding;

/**
 * Shows the chosen crosshair centred on screen in an overlay window that takes no touches, and
 * swaps it when SelectCompassAdapter broadcasts ACTION_SET_COMPASS.
 */
public class CompassService extends Service {

    /**
     * The action of the broadcast that carries the new id in its compass_id extra.
     */
    public static final String ACTION_SET_COMPASS = "bom.game.tools.SET_COMPASS";

    /**
     * True while the overlay is shown, so CompassActivity can set its switch.
     */
    public static boolean isRunning = false;

    private WindowManager mWindowManager;
    private WindowCompassBinding mBinding;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra shows style 0.
            setCompass(intent.getIntExtra("compass_id", 0));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mBinding = WindowCompassBinding.inflate(LayoutInflater.from(this));
        // The id saved by SelectCompassAdapter; 0 (the first style) until one is chosen.
        setCompass(getSharedPreferences("GameTools_Compass", Context.MODE_PRIVATE).getInt("compass_id", 0));

        // Drawing this window type requires the permission to draw over other apps.
        // FLAG_NOT_TOUCHABLE lets every touch reach the window below, and FLAG_NOT_FOCUSABLE
        // leaves key input to it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;
        mWindowManager.addView(mBinding.getRoot(), params);

        // From Android 13 a receiver for the app's own broadcast must say it is not exported.
        IntentFilter filter = new IntentFilter(ACTION_SET_COMPASS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        // Set last, once both the view and the receiver are in place.
        isRunning = true;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        // The receiver is removed before the view, so no broadcast can reach setCompass after the
        // view has left the window.
        unregisterReceiver(mReceiver);
        mWindowManager.removeView(mBinding.getRoot());
        super.onDestroy();
    }

    private void setCompass(int id) {
        // id indexes the array directly and must be in the range 0 to 84.
        mBinding.ivCompass.setImageResource(CompassImage.getCompassImage()[id]);
    }
}
