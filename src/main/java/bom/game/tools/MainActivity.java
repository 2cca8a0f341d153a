/*
 * Serves as the launch screen. It shows its layout, applies the share check to the shared Common
 * singleton, then asks the server for an update check. An update answer opens the update dialog;
 * any other answer stores the returned config in Common and starts device registration as a second
 * request. Registration either opens FrameActivity and finishes this screen, or shows a
 * blocked-device or device-ID dialog whose buttons finish the screen. A failed update check opens
 * a dialog that either restarts this screen or goes straight to registration.
 */
package bom.game.tools;

import android.os.Build;
import android.os.Bundle;

import bom.game.tools.activity.BaseAppCompatActivity;
import bom.game.tools.activity.normal.FrameActivity;
import bom.game.tools.databinding.ActivityMainBinding;
import bom.game.tools.util.AppUtils;
import bom.game.tools.util.DeviceUtils;
import bom.game.tools.util.ShareUtils;
import bom.game.tools.util.ShowDialogAlert;
import bom.game.tools.util.ShowDialogSheet;
import bom.game.tools.util.WebApi;

import com.tencent.tauth.Tencent;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityMainBinding binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());


        Tencent.setIsPermissionGranted(true, Build.MODEL);

        ShareUtils shareUtils = ShareUtils.getInstance();
        shareUtils.checkData();

        // A passing share check sets the member flag in Common; a failing one leaves the flag as
        // it was, since nothing here resets it.
        if (shareUtils.checkShare()) {
            Common.getInstance().setMember(true);
        }

        // All later navigation starts from this request, so this screen stays open until a server
        // answer or a dialog button moves on.
        checkForUpdates();
    }

    private void checkForUpdates() {
        WebApi.send("check_for_updates", new WebApi.onWebApiListener() {
            @Override
            public void onSetParameter(TreeMap<String, String> parameter) {
                // The installed version code is sent as text, and the server's answer decides
                // whether an update is offered.
                parameter.put("version", AppUtils.getVersionCode(MainActivity.this) + "");
            }

            @Override
            public void onRequest(final JSONObject json) throws JSONException {
                // Code 1 means an update is offered. Any other code is handled as the normal path
                // and must carry a config object, or getJSONObject throws JSONException.
                if (json.getInt("code") == 1) {
                    JSONObject renew = json.getJSONObject("renew");
                    final String renewVersionName = renew.getString("version_name");
                    // The boolean "mode" field becomes the mandatory flag, which later decides
                    // whether the update dialog can be cancelled.
                    final boolean renewMandatory = renew.getBoolean("mode");
                    final String renewDownloadUrl = renew.getString("download_url");
                    final String renewContent = renew.getString("content");
                    dialogUpdate(renewVersionName, renewContent, renewMandatory, renewDownloadUrl);
                } else {
                    JSONObject config = json.getJSONObject("config");

                    Common common = Common.getInstance();
                    common.setOfficial_website(config.getString("official_website"));
                    common.setQq_group(config.getString("qq_group"));
                    common.setKuai_shou(config.getString("kuai_shou"));
                    // share, cami and task arrive as integers, and only the value 1 turns each
                    // flag on; 0 or 2 both give false.
                    common.setShare(config.getInt("share") == 1);
                    common.setCami(config.getInt("cami") == 1);
                    common.setTask(config.getInt("task") == 1);
                    common.setShop(config.getString("shop"));

                    // Registration starts only after the config is stored, so the screens opened
                    // after it can read both.
                    toFrameActivity();
                }
            }

            @Override
            public void onRequestError(String error) {
                dialogError(error);
            }
        });
    }

    /**
     * 版本更新提示窗口
     *
     * @param title   标题
     * @param message 内容
     * @param mandate 强制更新
     * @param url     下载地址
     */
    private void dialogUpdate(String title, String message, final boolean mandate, final String url) {
        ShowDialogSheet dialog = new ShowDialogSheet(this);
        dialog.setTitle("发现了新版本<font color=\"red\">" + title + "</font>");
        dialog.setMessage(message);
        // A mandatory update dialog cannot be cancelled, which leaves only its two buttons.
        dialog.setCancelable(!mandate);
        dialog.setDefineButton("立即更新", v -> {
            dialog.dismiss();
            toOutBrowser(url);
            finish();
        });
        dialog.setCancelButton("暂不更新", v -> {
            dialog.dismiss();
            // A declined optional update goes on to registration, whose answer still needs this
            // screen for its dialogs; registration finishes it on success.
            if (!mandate) {
                toFrameActivity();
            } else {
                finish();
            }
        });
        dialog.show();
    }

    private void toFrameActivity() {
        // The Android ID is read once and used both as the request parameter and as the value
        // saved in Common, so the two always match.
        final String device = DeviceUtils.getAndroidID(this);
        WebApi.send("device_reg", new WebApi.onWebApiListener() {
            @Override
            public void onSetParameter(TreeMap<String, String> parameter) {
                parameter.put("device", device);
                parameter.put("model", DeviceUtils.getModel());
            }

            @Override
            public void onRequest(JSONObject json) throws JSONException {
                // Code 0 is success, code 1 means the device is blocked, and any other code is
                // handled as a missing device ID.
                if (json.getInt("code") == 0) {

                    Common common = Common.getInstance();
                    common.setDid(json.getInt("did"));
                    common.setDevice(device);

                    toActivityAndFinish(FrameActivity.class);
                } else if (json.getInt("code") == 1) {
                    showDialogBlack();
                } else {
                    showDialogDevice();
                }
            }

            @Override
            public void onRequestError(String error) {
                showError(error);
            }
        });
    }

    private void showDialogDevice() {
        ShowDialogAlert dialog = new ShowDialogAlert(this);
        dialog.setTitle("温馨提示");
        dialog.setMessage("无法获取到你的设备ID，请去设置里打开虚拟身份ID，否则无法使用");
        // Both buttons finish the screen, so a device without an ID cannot go any further.
        dialog.setDefineButton("知道了", v -> {
            dialog.dismiss();
            finish();
        });
        dialog.setCancelButton("取消", v -> {
            dialog.dismiss();
            finish();
        });
        dialog.show();
    }

    private void showDialogBlack() {
        ShowDialogAlert dialog = new ShowDialogAlert(this);
        dialog.setTitle("温馨提示");
        dialog.setMessage("设备已经被拉黑");
        dialog.setDefineButton("知道了", v -> {
            dialog.dismiss();
            finish();
        });
        dialog.setCancelButton("取消", v -> {
            dialog.dismiss();
            finish();
        });
        dialog.show();
    }

    /**
     * 请求错误，提示窗口
     *
     * @param error 错误
     */
    private void dialogError(String error) {
        ShowDialogSheet dialog = new ShowDialogSheet(this);
        dialog.setTitle("温馨提示");
        dialog.setMessage("链接服务器失败！！！\n错误原因：" + error + "\n\n\n防止失联QQ:10000001 或群：10000002");
        dialog.setCancelButton("重新尝试", v -> {
            dialog.dismiss();
            // Retrying starts a new MainActivity and finishes this one, so the share check and the
            // update check both run again.
            toActivityAndFinish(MainActivity.class);
        });
        dialog.setDefineButton("进入应用", v -> {
            dialog.dismiss();
            // Going in from here skips the config step, so Common keeps whatever config values it
            // already had.
            toFrameActivity();
        });
        dialog.show();
    }

}
