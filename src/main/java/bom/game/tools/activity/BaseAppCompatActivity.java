/*
 * Base activity giving subclasses shared helpers: toast messages through ToastUtils, navigation to
 * another activity with or without closing this one, opening a URL in an outside app, and a
 * loading sheet that the user cannot cancel and that the caller must dismiss.
 */
package bom.game.tools.activity;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import bom.game.tools.databinding.SheetLoadingBinding;
import bom.game.tools.util.ToastUtils;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BaseAppCompatActivity extends AppCompatActivity {

    protected void showWarn(String text) {
        ToastUtils.showWarn(this, text);
    }

    protected void showError(String text) {
        ToastUtils.showError(this, text);
    }

    protected void showInfo(String text) {
        ToastUtils.showInfo(this, text);
    }

    /**
     * finish() comes after startActivity, so this activity leaves the back stack once the next one
     * has been launched.
     */
    protected void toActivityAndFinish(Class<?> cls) {
        startActivity(new Intent(this, cls));
        finish();
    }

    protected void toActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    /**
     * Any exception from parsing the URL or starting the view intent, for example when no app can
     * handle it, becomes an error toast instead of propagating.
     */
    protected void toOutBrowser(String url) {
        try {
            Intent browserIntent = new Intent();
            browserIntent.setAction(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            startActivity(browserIntent);
        } catch (Exception e) {
            showError("跳转浏览器失败");
        }
    }

    /**
     * The sheet is already showing when returned and cannot be cancelled by the user, so the
     * caller owns it and must dismiss it on every path, failures included.
     */
    protected BottomSheetDialog loadDialog() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(SheetLoadingBinding.inflate(getLayoutInflater()).getRoot());
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.show();
        return bottomSheetDialog;
    }

}
