/*
 * Shows the signed-in account's membership status and lets the user redeem a card key or move
 * membership to this device. onCreate wires the back, more-menu, shop and redeem buttons, then
 * either sends the user to LoginActivity when Common holds no token or calls memberInfo to fill
 * the expiry fields. Each server action goes through WebApi.send with the shared did and token
 * from Common, and the response code picks which dialog or message follows. Rebinding takes two
 * requests: member_bind checks the account, and only its code 1 opens a confirmation whose button
 * sends confirm_bind, whose success re-runs memberInfo.
 */
package bom.game.tools.activity.normal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import bom.game.tools.Common;
import bom.game.tools.activity.BaseAppCompatActivity;
import bom.game.tools.databinding.ActivityMemberBinding;
import bom.game.tools.util.DeviceUtils;
import bom.game.tools.util.ShowDialogAlert;
import bom.game.tools.util.WebApi;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no membership state of its own; every value shown is fetched from the server by memberInfo
 * and written straight into the views.
 */
public class MemberActivity extends BaseAppCompatActivity {
    /**
     * Assigned in onCreate before any listener or request is set up, so every callback below can
     * read it without a null check.
     */
    private ActivityMemberBinding mBinding;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityMemberBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        
        // 返回按钮
        mBinding.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                finish();
            }
        });
        // The popup is rebuilt on every tap and holds a single item, member rebind.
        mBinding.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                PopupMenu popupMenu = new PopupMenu(MemberActivity.this, view);
                MenuItem menuItem = popupMenu.getMenu().add("会员换绑");
                menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem menuItem) {
                        // Read at tap time so both the code 0 and code 1 dialogs show this
                        // device's ID next to what the server returns.
                        final String thisDevice = Common.getInstance()
                            .getDevice();
                        WebApi.send("member_bind", new WebApi.onWebApiListener() {
                            @Override
                            public void onSetParameter(final TreeMap<String, String> treeMap) {
                                // Concatenating with an empty string turns whatever getDid returns
                                // into text for the String-valued map.
                                treeMap.put("did", "" + Common.getInstance()
                                    .getDid());
                                treeMap.put("token", Common.getInstance()
                                    .getToken());
                            }
                            
                            @Override
                            public void onRequest(final JSONObject jsonObject) throws JSONException {
                                // Code 0 means this device already holds the membership, so no
                                // second request is sent and the user is told to rebind from the
                                // other device.
                                if (jsonObject.getInt("code") == 0) {
                                    // 0 当前设备是会员,
                                    final ShowDialogAlert dialog = new ShowDialogAlert(MemberActivity.this);
                                    dialog.setTitle("温馨提示");
                                    dialog.setMessage("当前设备：" + thisDevice + "已经是会员，无需换绑，请到需要换绑的设备登录账号进行换绑！");
                                    dialog.setDefineButton("我知道了", new View.OnClickListener() {
                                        @Override
                                        public void onClick(final View view) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                } else if (jsonObject.getInt("code") == 1) {
                                    // 1, 确认换绑
                                    final String device = jsonObject.getString("device");
                                    final String model = jsonObject.getString("model");
                                    final ShowDialogAlert dialog = new ShowDialogAlert(MemberActivity.this);
                                    // Title and message are built with HTML font and br tags for
                                    // the red title and the line breaks.
                                    dialog.setTitle("<font color=\"red\">确认换绑提示</font>");
                                    dialog.setMessage("确认换绑后" + "<br>" + "设备型号：" + model + "<br>" + "设备ID：" + device + "<br>" + "的会员失效"
                                        + "<br>" + "<br>" + " 设备型号：" + DeviceUtils.getModel() + "(当前设备)" + "<br>" + "设备ID：" + thisDevice + "<br>" + "将继承会员" + "<br>"
                                        + "<br>" + "下次换绑需要180天以后或者购买换绑卡密");
                                    dialog.setDefineButton("确认换绑", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Sends the same did and token pair; its msg is shown
                                            // whatever the code, and only code 0 reloads the
                                            // membership panel.
                                            WebApi.send("confirm_bind", new WebApi.onWebApiListener() {
                                                @Override
                                                public void onSetParameter(final TreeMap<String, String> treeMap) {
                                                    treeMap.put("did", "" + Common.getInstance().getDid());
                                                    treeMap.put("token", Common.getInstance().getToken());
                                                }
                                                
                                                @Override
                                                public void onRequest(final JSONObject jsonObject) throws JSONException {
                                                    showInfo(jsonObject.getString("msg"));
                                                    if (jsonObject.getInt(
                                                        "code") == 0) {
                                                        // 刷新会员
                                                        memberInfo();
                                                    }
                                                }
                                                
                                                @Override
                                                public void onRequestError(String error) {
                                                    showError(error);
                                                }
                                            });
                                            // Dismissed right after WebApi.send returns, not when
                                            // the response arrives, so the outcome reaches the
                                            // user only through showInfo or showError.
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.setCancelButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                } else if (jsonObject.getInt("code") == 2) {
                                    // 提示此账号绑定了其他设备，使用到什么时候才可以使用此设备换绑
                                    final String device = jsonObject.getString("device");
                                    final String model = jsonObject.getString("model");
                                    final long time = jsonObject.getLong("time");
                                    
                                    final ShowDialogAlert dialog = new ShowDialogAlert(MemberActivity.this);
                                    dialog.setTitle("温馨提示");
                                    dialog.setMessage(
                                        "当前会员账号处于禁止换绑期间，到 " + time2String(time) + " 可在新设备登录换绑，如需提前换绑可在“会员中心”购买换绑卡密更改换绑时间" + "<br>"
                                            + "<br>" + "当前绑定设备" + "<br>" + "设备型号：" + model + "<br>" + "设备ID：" + device);
                                    dialog.setDefineButton("我知道了", new View.OnClickListener() {
                                        @Override
                                        public void onClick(final View view) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                    
                                } else {
                                    // 其他错误消息提示msg
                                    showInfo(jsonObject.getString("msg"));
                                }
                            }
                            
                            @Override
                            public void onRequestError(String error) {showError(error);}
                        });
                        // Returning true marks the menu click as handled.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
        
        
        // Shows this device's ID from Common before, and regardless of, any server request.
        mBinding.tvDevice.setText(Common.getInstance()
            .getDevice());
        
        
        // Without a token no request can authenticate, so the screen warns and calls
        // toActivityAndFinish with LoginActivity; memberInfo runs only when a token is present.
        if (TextUtils.isEmpty(Common.getInstance()
            .getToken())) {
            showWarn("请先登录账号");
            // 跳转登录界面
            toActivityAndFinish(LoginActivity.class);
        } else {
            // 会员信息
            memberInfo();
        }
        
        
        // Opens the shop address held by Common through toOutBrowser.
        mBinding.btShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // 商店
                toOutBrowser(Common.getInstance()
                    .getShop());
            }
        });
        mBinding.btSendKm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The key is sent exactly as typed: TextUtils.isEmpty rejects only null or zero
                // length, so a field of spaces passes the check.
                final String cami = mBinding.tietCami.getText()
                    .toString();
                if (TextUtils.isEmpty(cami)) {
                    showWarn("请输入卡密");
                } else {
                    // The loading sheet stays up until a callback dismisses it, so both onRequest
                    // and onRequestError must end by dismissing it.
                    final BottomSheetDialog bottomSheetDialog = loadDialog();
                    WebApi.send("use_cami", new WebApi.onWebApiListener() {
                        @Override
                        public void onSetParameter(final TreeMap<String, String> treeMap) {
                            treeMap.put("cami", cami);
                            treeMap.put("did", "" + Common.getInstance()
                                .getDid());
                            treeMap.put("token", Common.getInstance()
                                .getToken());
                        }
                        
                        @Override
                        public void onRequest(final JSONObject jsonObject) throws JSONException {
                            // On code 0 the input is cleared and membership reloaded; msg is shown
                            // for every code.
                            if (jsonObject.getInt("code") == 0) {
                                mBinding.tietCami.setText("");
                                memberInfo();
                            }
                            showInfo(jsonObject.getString("msg"));
                            bottomSheetDialog.dismiss();
                        }
                        
                        @Override
                        public void onRequestError(final String error) {
                            showError(error);
                            bottomSheetDialog.dismiss();
                        }
                    });
                }
            }
        });
    }
    
    
    /**
     * Fetches member_info and fills the panel; any non-zero code hides the whole panel, while a
     * request error leaves the panel as it was and only shows the error.
     */
    private void memberInfo() {
        WebApi.send("member_info", new WebApi.onWebApiListener() {
            @Override
            public void onSetParameter(final TreeMap<String, String> treeMap) {
                treeMap.put("token", Common.getInstance()
                    .getToken());
                treeMap.put("did", "" + Common.getInstance()
                    .getDid());
            }
            
            @Override
            public void onRequest(final JSONObject jsonObject) throws JSONException {
                if (jsonObject.getInt("code") != 0) {
                    mBinding.linMemberInfo.setVisibility(View.GONE);
                    return;
                }
                
                // 获取成员到期时间
                final long member = jsonObject.getLong("member");
                final long bindMemberTime = jsonObject.getLong("bind_member");
                
                mBinding.tvLastTime.setText(time2String(member));
                mBinding.tvBindTime.setText(time2String(bindMemberTime));
                // The status text is set only on this success path; otherwise the panel stays
                // hidden with the layout's own text.
                mBinding.tvMemberStatus.setText("已开通");
                mBinding.linMemberInfo.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onRequestError(final String error) {
                showError(error);
            }
        });
    }
    
    
    // 时间戳转年月日
    private String time2String(final long timeStamp) {
        // Converts epoch seconds to local yyyy-MM-dd HH:mm:ss; any value above this fixed cutoff
        // returns the permanent-member label in place of a date.
        if (timeStamp > 4263639530L) {
            return "永久会员";
        }
        // The input is taken as seconds, not milliseconds: a millisecond value such as
        // 1700000000000 is far above the cutoff and would print the permanent label.
        final Instant instant = Instant.ofEpochSecond(timeStamp);
        // The device's default zone is used, so the same value gives different text across zones:
        // 0 prints 1970-01-01 00:00:00 in UTC and 1970-01-01 08:00:00 in UTC+8.
        final ZoneId zoneId = ZoneId.systemDefault(); // 默认时区
        final LocalDateTime localDateTime = LocalDateTime.ofInstant(instant, zoneId);
        // A new formatter is built on each call; the pattern uses 24-hour HH and zero-padded
        // fields.
        final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        return localDateTime.format(formatter);
    }
}
