// Stand-in for the QQ open SDK's com.tencent.connect.UserInfo (the SDK is not served here):
// answers the signed-in user's profile without any network.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the QQ profile of the token's user. The answer is delivered synchronously, on the
 * calling thread, before getUserInfo returns.
 */
public class UserInfo {

    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    /**
     * Completes with {"ret":0,"nickname":"QQ用户XXXX","figureurl_qq_2":""}, XXXX being the end of
     * the openid; there is no head picture.
     */
    public void getUserInfo(IUiListener listener) {
        // The SDK fetches the profile over the network, but here an unset openid becomes the text
        // "null", so the nickname ends in "null".
        String openId = String.valueOf(mToken.getOpenId());
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("ret", 0);
        info.put("nickname", "QQ用户" + openId.substring(Math.max(0, openId.length() - 4)));
        info.put("figureurl_qq_2", "");
        listener.onComplete(new JSONObject(info));
    }
}
