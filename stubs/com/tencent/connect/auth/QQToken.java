// Stand-in for the QQ open SDK's com.tencent.connect.auth.QQToken (the SDK is not served here):
// holds the app id, openid and access token of a signed-in user.
package com.tencent.connect.auth;

/**
 * The sign-in state Tencent passes on to UserInfo.
 */
public class QQToken {

    private final String mAppId;
    private String mOpenId;
    private String mAccessToken;
    private String mExpiresIn;

    public QQToken(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
        // The SDK parses expiresIn into an absolute expiry time and throws on a non-number, but
        // here it is kept as given.
        mExpiresIn = expiresIn;
    }
}
