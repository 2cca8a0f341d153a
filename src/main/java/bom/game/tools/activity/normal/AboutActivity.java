/*
 * Shows an about screen with the version name, a shortened official website address, and rows that
 * open the website, a group link, an account link, the update log or an update check. Settings
 * come from the Common singleton, either once in onCreate or on each tap. The update check sends a
 * request through WebApi and shows a loading sheet until a callback arrives. A reply that reports
 * a new version goes to dialogUpdate, which offers a bottom sheet that opens the download link in
 * an external browser.
 */
package bom.game.tools.activity.normal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import bom.game.tools.Common;
import bom.game.tools.activity.BaseAppCompatActivity;
import bom.game.tools.databinding.ActivityAboutBinding;
import bom.game.tools.util.AppUtils;
import bom.game.tools.util.JumpUtils;
import bom.game.tools.util.ShowDialogSheet;
import bom.game.tools.util.WebApi;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseAppCompatActivity {

    private ActivityAboutBinding mBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityAboutBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        mBinding.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The version name gets a "v" prefix, so "1.2.0" is shown as "v1.2.0".
        mBinding.tvVersionName.setText("v" + AppUtils.getVersionName(this));
        // This value is read once here, and the website click listener captures it. A later change
        // in Common is not seen by this screen.
        String officialWebsite = Common.getInstance().getOfficial_website();
        if (!TextUtils.isEmpty(officialWebsite)) {
            mBinding.tvOfficialWebsite.setText(officialWebsite.replace("http://","").replace("https://",""));
        }
        mBinding.linOfficialWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toOutBrowser(officialWebsite);
            }
        });
        mBinding.linJoinQQGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is read on every tap rather than in onCreate, so a value set in Common
                // after the screen opened is still used.
                String qq_group = Common.getInstance().getQq_group();
                if (TextUtils.isEmpty(qq_group)) {
                    showWarn("未设置交流群");
                } else {
                    JumpUtils.toJump(1, qq_group, AboutActivity.this);
                }
            }
        });
        mBinding.linKuaishou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String kuai_shou = Common.getInstance().getKuai_shou();
                if (TextUtils.isEmpty(kuai_shou)) {
                    showWarn("未设置快手号");
                } else {
                    JumpUtils.toJump(3, kuai_shou, AboutActivity.this);
                }
            }
        });
        mBinding.linVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toActivity(UpdateLogActivity.class);
            }
        });
        mBinding.linCheckForUpdates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both WebApi callbacks dismiss this sheet as their first step, before any parsing
                // or message is shown.
                final BottomSheetDialog bottomSheetDialog = loadDialog();
                WebApi.send("check_for_updates", new WebApi.onWebApiListener() {
                    @Override
                    public void onSetParameter(TreeMap<String, String> parameter) {
                        // The installed version code is sent as a string, so 12 becomes "12".
                        parameter.put("version", AppUtils.getVersionCode(AboutActivity.this) + "");
                        parameter.put("check", "1");
                    }

                    @Override
                    public void onRequest(JSONObject jsonObject) throws JSONException {
                        bottomSheetDialog.dismiss();
                        int code = jsonObject.getInt("code");
                        // Here code 1 means a newer version exists. Any other code shows the
                        // server's msg text instead.
                        if (code == 1) {
                            JSONObject renew = jsonObject.getJSONObject("renew");
                            String versionName = renew.getString("version_name");
                            // The "mode" flag is passed to dialogUpdate as forceUpdate.
                            boolean mode = renew.getBoolean("mode");
                            String downloadUrl = renew.getString("download_url");
                            String content = renew.getString("content");
                            dialogUpdate(versionName,content,mode,downloadUrl);
                        } else {
                            showError(jsonObject.getString("msg"));
                        }
                    }

                    @Override
                    public void onRequestError(String error) {
                        bottomSheetDialog.dismiss();
                        showError(error);
                    }
                });
            }
        });
    }

    /**
     * Builds the update prompt with the version name shown in red through an HTML font tag. When
     * forceUpdate is true the sheet is made non-cancelable, but its cancel button still dismisses
     * it.
     */
    private void dialogUpdate(String versionName, String updateContent, boolean forceUpdate, String downloadUrl) {
        ShowDialogSheet dialogSheet = new ShowDialogSheet(this);
        dialogSheet.setTitle("发现了新版本<font color=\"red\">" + versionName + "</font>");
        dialogSheet.setMessage(updateContent);
        dialogSheet.setCancelable(!forceUpdate);
        dialogSheet.setDefineButton("立即更新", v -> {
            dialogSheet.dismiss();
            // Dismisses the sheet before handing the download link to the external browser.
            toOutBrowser(downloadUrl);
        });
        dialogSheet.setCancelButton("暂不更新", v -> dialogSheet.dismiss());
        dialogSheet.show();
    }

}
