/*
 * Shows the account's avatar, its nickname and its QQ and email bind states from a user_info
 * request, and lets the user bind either account or log out. A bind label's selected state means
 * the account is already bound. Its click handler starts a bind only when the label is not
 * selected, and it disables the label until the flow reports back. Email binding runs the login
 * screen with a "bind" extra through a result launcher. QQ binding goes through the Tencent SDK
 * login, then the SDK's user-info call, then a qq_bind request through WebApi.
 */
package bom.game.tools.activity.normal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import bom.game.tools.Common;
import bom.game.tools.activity.BaseAppCompatActivity;
import bom.game.tools.databinding.ActivityUserInfoBinding;
import bom.game.tools.util.WebApi;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mmkv.MMKV;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseAppCompatActivity {

    private ActivityUserInfoBinding mBinding;
    private Tencent mTencent;
    private IUiListener mIUiListener;

    /**
     * Registered as a field initializer, which runs before the activity starts, as the result API
     * requires. Any result other than RESULT_OK, including the user backing out, counts as a
     * failed bind and re-enables the label so the user can try again.
     */
    private final ActivityResultLauncher<Intent> bindEmailActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            mBinding.tvEmailBindStatus.setText("已绑定");
            mBinding.tvEmailBindStatus.setSelected(true);
        } else {
            mBinding.tvEmailBindStatus.setEnabled(true);
            showError("绑定失败");
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityUserInfoBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        mBinding.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Needs the session token. On code 0 it sets the text and the selected state of both
        // labels, which the click handlers below read; any other code leaves the labels as they
        // were.
        WebApi.send("user_info", new WebApi.onWebApiListener() {
            @Override
            public void onSetParameter(TreeMap<String, String> requestData) {
                requestData.put("token", Common.getInstance().getToken());
            }

            @Override
            public void onRequest(JSONObject result) throws JSONException {
                if (result.getInt("code") == 0) {
                    JSONObject data = result.getJSONObject("data");
                    String head = data.getString("head");
                    String nick = data.getString("nick");
                    boolean qqBindStatus = data.getBoolean("qq_bind_status");
                    boolean emailBindStatus = data.getBoolean("email_bind_status");

                    // Glide cannot start a load for a destroyed activity, and the response may
                    // arrive after the user has left the screen.
                    if (!isFinishing() && !isDestroyed()) {
                        Glide.with(UserInfoActivity.this)
                                .load(head)
                                .into(mBinding.ivHead);
                    }

                    mBinding.tvNick.setText(nick);

                    mBinding.tvQqBindStatus.setText(qqBindStatus ? "已绑定" : "未绑定");
                    mBinding.tvQqBindStatus.setSelected(qqBindStatus);

                    mBinding.tvEmailBindStatus.setText(emailBindStatus ? "已绑定" : "未绑定");
                    mBinding.tvEmailBindStatus.setSelected(emailBindStatus);
                }
            }

            @Override
            public void onRequestError(String error) {
                showError(error);
            }
        });

        mBinding.tvQqBindStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mTencent and mIUiListener are assigned at the end of onCreate, before any click
                // can be delivered, so both are set by the time this runs.
                if (!mBinding.tvQqBindStatus.isSelected()) {
                    // Disabling the label blocks a second login while one is open; each of the
                    // four callbacks of mIUiListener enables it again.
                    mBinding.tvQqBindStatus.setEnabled(false);
                    mTencent.login(UserInfoActivity.this, "all", mIUiListener);
                }
            }
        });

        mBinding.tvEmailBindStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mBinding.tvEmailBindStatus.isSelected()) {
                    mBinding.tvEmailBindStatus.setEnabled(false);
                    Intent intent = new Intent(UserInfoActivity.this, LoginActivity.class);
                    intent.putExtra("bind", true);
                    bindEmailActivityResultLauncher.launch(intent);
                }
            }
        });

        mBinding.btOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common common = Common.getInstance();
                // Both the fields in Common and the four stored login keys are cleared, so the
                // session is dropped in memory and in storage alike.
                common.setLogin(false);
                common.setNick(null);
                common.setHead(null);
                common.setToken(null);
                MMKV mmkv = MMKV.defaultMMKV();
                mmkv.remove("login_nick");
                mmkv.remove("login_head");
                mmkv.remove("login_token");
                mmkv.remove("is_login");
                showInfo("退出成功");
                finish();
            }
        });

        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext(), getPackageName() + ".fileprovider");
        mIUiListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                mBinding.tvQqBindStatus.setEnabled(true);
                // One loading sheet covers the rest of the flow. Each path below dismisses it,
                // from a non-zero ret through to the qq_bind result.
                final BottomSheetDialog bottomSheetDialog = loadDialog();
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    // A non-zero ret closes the sheet without showing any message.
                    if (jsonObject.getInt("ret") == 0) {
                        String openid = jsonObject.getString("openid");
                        String access_token = jsonObject.getString("access_token");
                        // The open id and the access token are set before getQQToken builds the
                        // token for the user-info call. expires_in is passed on as the string
                        // taken from the response.
                        mTencent.setOpenId(openid);
                        mTencent.setAccessToken(access_token, jsonObject.getString("expires_in"));
                        QQToken qqToken = mTencent.getQQToken();
                        final UserInfo qqUserInfo = new UserInfo(getApplicationContext(), qqToken);
                        qqUserInfo.getUserInfo(new IUiListener() {
                            @Override
                            public void onComplete(Object response) {
                                try {
                                    JSONObject userData = new JSONObject(String.valueOf(response));
                                    // Only the figureurl_qq_2 avatar field is taken from the
                                    // profile; the nickname is not sent.
                                    final String head = userData.getString("figureurl_qq_2");
                                    WebApi.send("qq_bind", new WebApi.onWebApiListener() {
                                        @Override
                                        public void onSetParameter(TreeMap<String, String> requestData) {
                                            requestData.put("token", Common.getInstance().getToken());
                                            // The request carries the QQ open id as account and
                                            // the access token as voucher, along with the current
                                            // session token.
                                            requestData.put("account", openid);
                                            requestData.put("voucher", access_token);
                                            requestData.put("head", head);
                                        }

                                        @Override
                                        public void onRequest(JSONObject result) throws JSONException {
                                            // Only code 0 marks QQ as bound, while the returned
                                            // message is shown for every code.
                                            if (result.getInt("code") == 0) {
                                                mBinding.tvQqBindStatus.setText("已绑定");
                                                mBinding.tvQqBindStatus.setSelected(true);
                                            }
                                            showInfo(result.getString("msg"));
                                            bottomSheetDialog.dismiss();
                                        }

                                        @Override
                                        public void onRequestError(String error) {
                                            bottomSheetDialog.dismiss();
                                            showError(error);
                                        }
                                    });
                                } catch (JSONException e) {
                                    // Profile JSON that cannot be parsed ends the flow here, so
                                    // qq_bind is never sent.
                                    bottomSheetDialog.dismiss();
                                    showError(e.getMessage());
                                }
                            }

                            @Override
                            public void onError(UiError uiError) {
                                bottomSheetDialog.dismiss();
                                showError(uiError.errorMessage);
                            }

                            @Override
                            public void onCancel() {
                                bottomSheetDialog.dismiss();
                                showError("获取QQ用户信息失败");
                            }

                            @Override
                            public void onWarning(int code) {
                                bottomSheetDialog.dismiss();
                                showError("未知错误" + code);
                            }
                        });
                    } else {
                        bottomSheetDialog.dismiss();
                    }
                } catch (JSONException e) {
                    bottomSheetDialog.dismiss();
                    showError(e.getMessage());
                }
            }

            @Override
            public void onError(UiError uiError) {
                // Errors and cancellation end the login before the sheet is opened, so only the
                // label needs re-enabling.
                mBinding.tvQqBindStatus.setEnabled(true);
                showError(uiError.errorMessage);
            }

            @Override
            public void onCancel() {
                mBinding.tvQqBindStatus.setEnabled(true);
                showError("取消QQ登录");
            }

            @Override
            public void onWarning(int code) {
                mBinding.tvQqBindStatus.setEnabled(true);
                showError("未知错误：" + code);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code is forwarded, so that the SDK can deliver its login result to
        // mIUiListener. super must still run for all other results, because the result API
        // dispatches through it, and that includes the email bind launcher.
        if (requestCode == 11101) Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
