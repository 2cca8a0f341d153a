/*
 * Small helpers for reading bundled text assets and for checking or resetting a game file through
 * UltraFile. repairFile works off the main thread and reports back through a modal loading sheet
 * and toasts. fileCheck runs synchronously and reports each failure as a toast.
 */
package bom.game.tools.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;

import bom.game.tools.databinding.SheetLoadingBinding;

import com.exclusive.order.ultra.file.UltraFile;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class Utils {
    /**
     * Reads the whole asset into memory in 1 KB chunks and decodes it as UTF-8; any failure, such
     * as a missing asset, returns null.
     */
    public static String getTxtContent(Context context, String path) {
        try {
            InputStream is = context.getAssets().open(path);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = is.read(buffer)) > 0) {
                stream.write(buffer, 0, len);
            }
            is.close();
            stream.close();
            return stream.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Deletes the file if it exists and creates it again empty. The sheet cannot be cancelled, so
     * every path below dismisses it on the UI thread.
     */
    public static void repairFile(Activity activity, String path) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        SheetLoadingBinding binding = SheetLoadingBinding.inflate(LayoutInflater.from(activity));
        dialog.setContentView(binding.getRoot());
        dialog.setCancelable(false);
        dialog.show();
        new Thread(() -> {
            UltraFile file = UltraFile.file(path);
            if (file.exists()) {
                if (!file.delete()) {
                    activity.runOnUiThread(() -> {
                        ToastUtils.showError(activity, "修复失败，无法删除");
                        dialog.dismiss();
                    });
                    // Stops here so that no new file is created when the old one could not be
                    // deleted.
                    return;
                }
            }
            boolean check = file.createNewFileAnd();
            activity.runOnUiThread(() -> {
                if (check) {
                    ToastUtils.showInfo(activity, "修复成功，请重启一下游戏");
                } else {
                    ToastUtils.showError(activity, "修复失败，无法创建");
                }
                dialog.dismiss();
            });
        }).start();
    }

    /**
     * Returns true only when the file is readable, writable and not empty. Every false result
     * shows a toast, so call it on the main thread.
     */
    public static boolean fileCheck(Context context, String path) {
        UltraFile file = UltraFile.file(path);
        if (file.canWrite() && file.canRead()) {
            try {
                String result = file.readString();
                if (!TextUtils.isEmpty(result)) {
                    return true;
                }
                ToastUtils.showWarn(context, "请启动一次游戏到大厅后划掉后台");
            } catch (Exception ex) {
                String error = ex.getMessage();
                // A Permission denied message means access failed, not the content, so the user
                // gets the same repair hint as the branch below; other errors show their raw
                // message.
                if (!TextUtils.isEmpty(error) && error.contains("Permission denied")) {
                    ToastUtils.showWarn(context, "文件权限异常，请修复 “" + file.getName() + "”");
                } else {
                    ToastUtils.showError(context, error);
                }
            }
        } else {
            ToastUtils.showWarn(context, "文件权限异常，请修复 “" + file.getName() + "”");
        }
        return false;
    }
}
