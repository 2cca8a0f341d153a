/*
 * Shows one toast at a time, with an icon and background colour chosen by type. The previous toast
 * is cancelled first, so quick calls replace each other rather than queue.
 */
package bom.game.tools.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import bom.game.tools.R;
import bom.game.tools.databinding.LayoutToastBinding;

public class ToastUtils {
    private static Toast mToast;
    private static final int TOAST_INFO = 0;
    private static final int TOAST_WARN = 1;
    private static final int TOAST_ERROR = 2;

    /**
     * ICON and COLOR are indexed by the TOAST_ constants, so both arrays must keep the order info,
     * warn, error.
     */
    private static final int[] ICON = {R.drawable.ic_toast_info, R.drawable.ic_toast_warn, R.drawable.ic_toast_error};
    private static final int[] COLOR = {R.color.colorPrimary, R.color.colorWarn, R.color.colorError};

    private static void show(Context context, String text, int type) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = new Toast(context);
        // Android 11 and later block custom toast views from apps in the background, so in that
        // case only plain text is set.
        if (!AppUtils.isAppOnForeground(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            mToast.setText(text);
        } else {
            LayoutToastBinding toastBinding = LayoutToastBinding.inflate(LayoutInflater.from(context));
            toastBinding.tvText.setText(text);
            Drawable toastDrawable = ContextCompat.getDrawable(context, ICON[type]);
            if (toastDrawable != null) {
                // The icon is tinted white so it shows on the coloured card.
                toastDrawable.setTint(ContextCompat.getColor(context, R.color.colorWhite));
            }
            toastBinding.ivIcon.setImageDrawable(toastDrawable);
            toastBinding.cvBack.setCardBackgroundColor(ContextCompat.getColor(context, COLOR[type]));
            mToast.setView(toastBinding.getRoot());
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        // Gravity is set after both branches, so plain and custom toasts both appear centred.
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    public static void showInfo(Context context, String text) {
        show(context, text, TOAST_INFO);
    }

    public static void showWarn(Context context, String text) {
        show(context, text, TOAST_WARN);
    }

    public static void showError(Context context, String text) {
        show(context, text, TOAST_ERROR);
    }
}
