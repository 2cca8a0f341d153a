/*
 * Runs the sign-in screen, which has three modes (email login, registration and password recovery)
 * plus an optional QQ login. When started with the extra "bind", it instead attaches an email
 * account to the current session. The selected states of tvRegLogin and tvPasswordLogin are the
 * only mode flags: btSend reads them to pick login, register, bindRegister or retrieve. Each of
 * these posts to WebApi.send and keeps a loading dialog up until its callback runs. A verification
 * code is requested through tvSendCode, which is then locked by a 60-second countdown. Successful
 * logins, by email or by QQ, end in loginSuccess, which stores the session and closes the screen.
 */
package bom.game.tools.activity.normal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import androidx.core.content.ContextCompat;

import bom.game.tools.Common;
import bom.game.tools.R;
import bom.game.tools.activity.BaseAppCompatActivity;
import bom.game.tools.databinding.ActivityLoginBinding;
import bom.game.tools.util.StringUtils;
import bom.game.tools.util.WebApi;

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

public class LoginActivity extends BaseAppCompatActivity
{
    /**
     * View binding for the layout; every handler reads and changes the views through it.
     */
    private ActivityLoginBinding mBinding;
    /**
     * QQ login callback, created only outside bind mode. It is used both by mTencent.login and by
     * onActivityResult, which hands the SDK result back to it.
     */
    private IUiListener mIUiListener;
    /**
     * QQ SDK instance; like mIUiListener, it is only assigned outside bind mode, where the QQ
     * button is hidden.
     */
    private Tencent mTencent;
    /**
     * True when the caller passed the extra "bind". It locks the screen into register mode, makes
     * btSend use bindRegister, and makes the screen return a result code instead of logging in.
     */
    private boolean bindEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mBinding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        bindEmail = getIntent().getBooleanExtra("bind", false);
        // QQ login is built only in normal mode; bind mode hides its entry points instead.
        if (!bindEmail)
        {
            // The last argument is a provider authority built from the package name plus
            // ".fileprovider".
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext(), getPackageName() + ".fileprovider");
            mIUiListener = new IUiListener()
            {
                @Override
                public void onComplete(Object response)
                {
                    // One dialog spans both asynchronous steps, the user-info fetch and the server
                    // call, so every exit path below must dismiss it.
                    BottomSheetDialog dialog = loadDialog();
                    try
                    {
                        // The response is turned into text and parsed. A missing ret, openid,
                        // access_token or expires_in throws, and the catch at the end closes the
                        // dialog and shows the message.
                        var json = new JSONObject(String.valueOf(response));
                        var ret = json.getInt("ret");
                        // ret 0 means success; any other value just closes the dialog and shows no
                        // message.
                        if (ret == 0)
                        {
                            var openid = json.getString("openid");
                            var access_token = json.getString("access_token");
                            // Openid and token must be set on mTencent before getQQToken, because
                            // the UserInfo request is built from that token.
                            mTencent.setOpenId(openid);
                            mTencent.setAccessToken(access_token, json.getString("expires_in"));
                            QQToken qqToken = mTencent.getQQToken();
                            new UserInfo(getApplicationContext(), qqToken).getUserInfo(new IUiListener()
                            {
                                @Override
                                public void onComplete(Object response)
                                {
                                    try
                                    {
                                        var json = new JSONObject(String.valueOf(response));
                                        var nick = json.getString("nickname");
                                        var head = json.getString("figureurl_qq_2");
                                        // The QQ openid is sent as the account and the raw access
                                        // token as the voucher, unlike the email flows, which pass
                                        // the password through MD5Encryption.
                                        WebApi.send("qq_login_reg", new WebApi.onWebApiListener()
                                        {
                                            @Override
                                            public void onSetParameter(TreeMap<String, String> parameter)
                                            {
                                                parameter.put("account", openid);
                                                parameter.put("voucher", access_token);
                                                parameter.put("nick", nick);
                                                parameter.put("head", head);
                                            }

                                            @Override
                                            public void onRequest(JSONObject result) throws JSONException
                                            {
                                                // The activity may have closed during the network
                                                // wait, so the dialog is dismissed only while the
                                                // activity is still alive.
                                                if (!isFinishing() && !isDestroyed())
                                                {
                                                    dialog.dismiss();
                                                }
                                                // Code 0 logs in with the server's nick, head and
                                                // token; the server message is shown in every case,
                                                // success or not.
                                                if (result.getInt("code") == 0)
                                                {
                                                    var nick = result.getString("nick");
                                                    var head = result.getString("head");
                                                    var token = result.getString("token");
                                                    loginSuccess(nick, head, token);
                                                }
                                                showInfo(result.getString("msg"));
                                            }

                                            @Override
                                            public void onRequestError(String error)
                                            {
                                                if (!isFinishing() && !isDestroyed())
                                                {
                                                    dialog.dismiss();
                                                }
                                                showError(error);
                                            }
                                        });
                                    }
                                    catch (JSONException e)
                                    {
                                        // Reached when the user-info response lacks nickname or
                                        // figureurl_qq_2.
                                        if (!isFinishing() && !isDestroyed())
                                        {
                                            dialog.dismiss();
                                        }
                                        showError(e.getMessage());
                                    }
                                }

                                @Override
                                public void onError(UiError uiError)
                                {
                                    if (!isFinishing() && !isDestroyed())
                                    {
                                        dialog.dismiss();
                                    }
                                    showError(uiError.errorMessage);
                                }

                                @Override
                                public void onCancel()
                                {
                                    if (!isFinishing() && !isDestroyed())
                                    {
                                        dialog.dismiss();
                                    }
                                    showError("获取QQ用户信息失败");
                                }

                                @Override
                                public void onWarning(int code)
                                {
                                    if (!isFinishing() && !isDestroyed())
                                    {
                                        dialog.dismiss();
                                    }
                                    showError("未知错误" + code);
                                }
                            });
                        }
                        else
                        {
                            dialog.dismiss();
                        }
                    }
                    catch (JSONException e)
                    {
                        dialog.dismiss();
                        showError(e.getMessage());
                    }
                }

                @Override
                public void onError(UiError uiError)
                {
                    // These outer failures need no dismissal, because the dialog is only created
                    // inside onComplete.
                    showError(uiError.errorMessage);
                }

                @Override
                public void onCancel()
                {
                    showWarn("取消QQ登录");
                }

                @Override
                public void onWarning(int code)
                {
                    showError("未知错误：" + code);
                }
            };
            // The login result does not come back through this call. It is delivered to
            // onActivityResult, which passes it on to mIUiListener.
            mBinding.ivQqLogin.setOnClickListener(v -> mTencent.login(LoginActivity.this, "all", mIUiListener));
            mBinding.tvOtherLogin.setVisibility(View.VISIBLE);
            mBinding.cvRecommendQq.setVisibility(View.VISIBLE);
        }
        else
        {
            mBinding.ivQqLogin.setVisibility(View.GONE);
            mBinding.tvOtherLogin.setVisibility(View.GONE);
            mBinding.cvRecommendQq.setVisibility(View.GONE);
        }
        // In bind mode the caller waits for a result, so back reports RESULT_CANCELED; otherwise
        // the screen simply closes.
        mBinding.ivBack.setOnClickListener(v ->
        {
            if (bindEmail)
            {
                setResult(RESULT_CANCELED, new Intent());
            }
            finish();
        });
        // Selected means the password is shown in clear text. Each click flips the transformation,
        // the selected flag and the icon together, so all three stay in step.
        mBinding.ivHideShow.setOnClickListener(v ->
        {
            if (mBinding.ivHideShow.isSelected())
            {
                mBinding.edPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mBinding.ivHideShow.setSelected(false);
                mBinding.ivHideShow.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_hide));
            }
            else
            {
                mBinding.edPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                mBinding.ivHideShow.setSelected(true);
                mBinding.ivHideShow.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_show));
            }
        });
        // The selected state of tvRegLogin is the register-mode flag read by btSend and
        // tvSendCode. Entering register mode hides tvPasswordLogin, so register and recovery can
        // never be selected at once.
        mBinding.tvRegLogin.setOnClickListener(v ->
        {
            if (mBinding.tvRegLogin.isSelected())  //处于选中状态，点击变为登录模式
            {
                mBinding.tvTitle.setText("嘿！\n赶紧登录吧！");
                mBinding.linCode.setVisibility(View.GONE);
                mBinding.vCode.setVisibility(View.GONE);
                mBinding.tvRegLogin.setText("新用户注册");
                mBinding.tvPasswordLogin.setVisibility(View.VISIBLE);
                mBinding.btSend.setText("登录");
                mBinding.tvRegLogin.setSelected(false);
            }
            else  //变为注册模式
            {
                mBinding.tvTitle.setText("嘿！\n赶紧注册吧！");
                mBinding.linCode.setVisibility(View.VISIBLE);
                mBinding.vCode.setVisibility(View.VISIBLE);
                mBinding.tvRegLogin.setText("老用户登录");
                mBinding.tvPasswordLogin.setVisibility(View.GONE);
                mBinding.btSend.setText("注册");
                mBinding.tvRegLogin.setSelected(true);
            }
        });
        // Mirror of the register toggle for recovery mode. The password field's hint changes to
        // the new-password text, and tvRegLogin is hidden while this toggle is selected.
        mBinding.tvPasswordLogin.setOnClickListener(v ->
        {
            if (mBinding.tvPasswordLogin.isSelected())  //处于选中状态，点击变为登录模式
            {
                mBinding.tvTitle.setText("嘿！\n赶紧登录吧！");
                mBinding.linCode.setVisibility(View.GONE);
                mBinding.vCode.setVisibility(View.GONE);
                mBinding.edPassword.setHint("密码");
                mBinding.tvPasswordLogin.setText("忘记密码？");
                mBinding.tvRegLogin.setVisibility(View.VISIBLE);
                mBinding.btSend.setText("登录");
                mBinding.tvPasswordLogin.setSelected(false);
            }
            else  //变为找回密码模式
            {
                mBinding.tvTitle.setText("嘿！\n赶紧找回吧！");
                mBinding.linCode.setVisibility(View.VISIBLE);
                mBinding.vCode.setVisibility(View.VISIBLE);
                mBinding.edPassword.setHint("新密码");
                mBinding.tvPasswordLogin.setText("想起来了？");
                mBinding.tvRegLogin.setVisibility(View.GONE);
                mBinding.btSend.setText("找回");
                mBinding.tvPasswordLogin.setSelected(true);
            }
        });
        mBinding.btSend.setOnClickListener(v ->  //按钮点击事件
        {
            var account = mBinding.edUser.getText().toString();
            var voucher = mBinding.edPassword.getText().toString();
            var code = mBinding.edCode.getText().toString();
            // Checks run in order: both fields filled, then a valid email, then the mode. The code
            // field is required only for register and recovery. Example: in login mode with a
            // valid email and a password, an empty code is ignored and login is called.
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(voucher))
            {
                if (StringUtils.isValidEmail(account))
                {
                    // Register mode is checked first. In bind mode it is always selected, so this
                    // branch is where bindRegister gets chosen.
                    if (mBinding.tvRegLogin.isSelected())
                    {
                        if (!TextUtils.isEmpty(code))
                        {
                            if (bindEmail)
                            {
                                bindRegister(account, voucher, code);
                            }
                            else
                            {
                                register(account, voucher, code);
                            }
                        }
                        else
                        {
                            showWarn("未输入验证码");
                        }
                    }
                    else if (mBinding.tvPasswordLogin.isSelected())
                    {
                        if (!TextUtils.isEmpty(code))
                        {
                            retrieve(account, voucher, code);
                        }
                        else
                        {
                            showWarn("未输入验证码");
                        }
                    }
                    else
                    {
                        login(account, voucher);
                    }
                }
                else
                {
                    showWarn("邮箱地址不正确");
                }
            }
            else
            {
                showWarn("未输入邮箱账号或密码");
            }
        });
        // The label doubles as a lock. While the countdown shows values such as "42s", the
        // equality test fails and clicks do nothing until the label is reset.
        mBinding.tvSendCode.setOnClickListener(v ->
        {
            if (mBinding.tvSendCode.getText().toString().equals("发送验证码"))
            {
                var account = mBinding.edUser.getText().toString();
                if (!TextUtils.isEmpty(account))
                {
                    if (StringUtils.isValidEmail(account))
                    {
                        BottomSheetDialog dialog = loadDialog();
                        WebApi.send("send_ver_code", new WebApi.onWebApiListener()
                        {
                            @Override
                            public void onSetParameter(TreeMap<String, String> parameter)
                            {
                                parameter.put("account", account);
                                // isReg is added only in register mode, which includes bind mode;
                                // requests made in the other modes omit it.
                                if (mBinding.tvRegLogin.isSelected())
                                {
                                    parameter.put("isReg", "1");
                                }
                            }

                            @Override
                            public void onRequest(JSONObject result) throws JSONException
                            {
                                if (result.getInt("code") == 0)
                                {
                                    // The countdown starts only when the server returns code 0, so
                                    // a failed send leaves the button usable.
                                    verCodeTime();
                                }
                                showInfo(result.getString("msg"));
                                dialog.dismiss();
                            }

                            @Override
                            public void onRequestError(String error)
                            {
                                showError(error);
                                dialog.dismiss();
                            }
                        });
                    }
                    else
                    {
                        showWarn("邮箱地址不正确");
                    }
                }
                else
                {
                    showWarn("请输入邮箱");
                }
            }
        });
        // Enters register mode by simulating the toggle click, then hides the toggle so bind mode
        // cannot switch back to login.
        if (bindEmail)
        {
            mBinding.tvRegLogin.callOnClick();
            mBinding.tvRegLogin.setVisibility(View.GONE);
        }
    }

    /**
     * Registers an email account against the current session, sending the token from Common along
     * with the account, the transformed password and the code. On success the caller gets
     * RESULT_OK and the screen closes without going through loginSuccess.
     */
    private void bindRegister(String account, String voucher, String code)
    {
        BottomSheetDialog dialog = loadDialog();
        WebApi.send("bind_register", new WebApi.onWebApiListener()
        {
            @Override
            public void onSetParameter(TreeMap<String, String> parameter)
            {
                parameter.put("account", account);
                parameter.put("voucher", StringUtils.MD5Encryption(voucher));
                parameter.put("code", code);
                parameter.put("token", Common.getInstance().getToken());
            }

            @Override
            public void onRequest(JSONObject result) throws JSONException
            {
                dialog.dismiss();
                if (result.getInt("code") == 0)
                {
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
                showInfo(result.getString("msg"));
            }

            @Override
            public void onRequestError(String error)
            {
                dialog.dismiss();
                showError(error);
            }
        });
    }

    /**
     * Resets the password using the emailed code. On success it clicks the recovery toggle again;
     * because that toggle is selected, the click returns the screen to login mode.
     */
    private void retrieve(String account, String voucher, String code)
    {
        BottomSheetDialog dialog = loadDialog();
        WebApi.send("retrieve", new WebApi.onWebApiListener()
        {
            @Override
            public void onSetParameter(TreeMap<String, String> parameter)
            {
                parameter.put("account", account);
                parameter.put("voucher", StringUtils.MD5Encryption(voucher));
                parameter.put("code", code);
            }

            @Override
            public void onRequest(JSONObject result) throws JSONException
            {
                dialog.dismiss();
                if (result.getInt("code") == 0)
                {
                    mBinding.tvPasswordLogin.callOnClick();
                }
                showInfo(result.getString("msg"));
            }

            @Override
            public void onRequestError(String error)
            {
                dialog.dismiss();
                showError(error);
            }
        });
    }

    /**
     * Creates an account. On success it clicks the selected register toggle to drop back to login
     * mode; the toggle leaves edUser and edPassword untouched, so they stay filled.
     */
    private void register(String account, String voucher, String code)
    {
        BottomSheetDialog dialog = loadDialog();
        WebApi.send("register", new WebApi.onWebApiListener()
        {
            @Override
            public void onSetParameter(TreeMap<String, String> parameter)
            {
                parameter.put("account", account);
                parameter.put("voucher", StringUtils.MD5Encryption(voucher));
                parameter.put("code", code);
            }

            @Override
            public void onRequest(JSONObject result) throws JSONException
            {
                dialog.dismiss();
                if (result.getInt("code") == 0)
                {
                    mBinding.tvRegLogin.callOnClick();
                }
                showInfo(result.getString("msg"));
            }

            @Override
            public void onRequestError(String error)
            {
                dialog.dismiss();
                showError(error);
            }
        });
    }

    /**
     * Email login with the transformed password. Code 0 carries nick, head and token, which are
     * passed to loginSuccess.
     */
    private void login(String account, String voucher)
    {
        BottomSheetDialog dialog = loadDialog();
        WebApi.send("login", new WebApi.onWebApiListener()
        {
            @Override
            public void onSetParameter(TreeMap<String, String> parameter)
            {
                parameter.put("account", account);
                parameter.put("voucher", StringUtils.MD5Encryption(voucher));
            }

            @Override
            public void onRequest(JSONObject result) throws JSONException
            {
                dialog.dismiss();
                if (result.getInt("code") == 0)
                {
                    var nick = result.getString("nick");
                    var head = result.getString("head");
                    var token = result.getString("token");
                    loginSuccess(nick, head, token);
                }
                showInfo(result.getString("msg"));
            }

            @Override
            public void onRequestError(String error)
            {
                dialog.dismiss();
                showError(error);
            }
        });
    }

    /**
     * Counts down on a background thread and posts each label update to the UI thread. i runs from
     * 60 to 0, giving 61 updates about a second apart: "60s", "59s" … "1s", and then 0 restores
     * the send label.
     */
    private void verCodeTime()
    {
        new Thread(() ->
        {
            // The countdown ends with the screen.
            for (int i = 60; i >= 0 && !isDestroyed(); i--)
            {
                // The loop variable is not effectively final, so this copy lets the UI lambda
                // capture the value of this tick.
                final int time = i;
                runOnUiThread(() ->
                {
                    if (time == 0)
                    {
                        mBinding.tvSendCode.setText("发送验证码");
                    }
                    else
                    {
                        mBinding.tvSendCode.setText(time + "s");
                    }
                });
                try
                {
                    Thread.sleep(1000L);
                }
                catch (InterruptedException e)
                {
                    // An interrupt ends the countdown loop.
                    break;
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // request code used by the QQ SDK login
        if (requestCode == 11101)
        {
            // Forwards the SDK result to mIUiListener, whose onComplete then runs the QQ flow
            // built in onCreate.
            Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
        }
        // super is called for every request code, whether it comes from QQ or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the session twice: in the Common singleton for the running process, and in the
     * default MMKV store under the login_* keys and is_login, which persist beyond it. The screen
     * then finishes, so callers of this method need not close it.
     */
    private void loginSuccess(String nick, String head, String token)
    {
        Common common = Common.getInstance();
        common.setLogin(true);
        common.setNick(nick);
        common.setHead(head);
        common.setToken(token);
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.encode("login_nick", nick);
        mmkv.encode("login_head", head);
        mmkv.encode("login_token", token);
        mmkv.encode("is_login", true);
        finish();
    }
}
