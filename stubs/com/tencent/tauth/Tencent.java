// Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (the SDK is not served here): a plain
// sign-in that always succeeds for this device, and a share that never completes unless a test
// switches it on.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * QQ entry point. Every answer is delivered synchronously, on the calling thread, before the
 * called method returns; onActivityResultData therefore has nothing left to deliver.
 */
public class Tencent {

    private static boolean sShareCompletes;
    private static boolean sPermissionGranted;
    private final Context mContext;
    private final QQToken mToken;

    private Tencent(String appId, Context context) {
        mContext = context;
        mToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context, String fileProviderAuthority) {
        // This makes a fresh instance on every call, so a token set on one is not seen by another,
        // while the SDK keeps one shared instance per app id.
        return new Tencent(appId, context);
    }

    /**
     * Records whether the user agreed to the privacy terms; nothing here depends on it.
     */
    public static void setIsPermissionGranted(boolean granted, String model) {
        sPermissionGranted = granted;
    }

    /**
     * Test-only switch: true makes shareToQQ complete. Default false (QQ is not installed).
     */
    public static void setShareCompletes(boolean completes) {
        sShareCompletes = completes;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        // The SDK returns true when it handles a QQ result and calls the listener, but this stub
        // always returns false.
        return false;
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return mToken;
    }

    /**
     * Completes with ret 0, an openid fixed for this app id and device (name-based UUID of appId +
     * ANDROID_ID, 32 upper-case hex digits), a fresh random access_token and expires_in (90 days).
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = mToken.getAppId() + androidId;
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("ret", 0);
        result.put("openid", hex(UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8))));
        result.put("access_token", hex(UUID.randomUUID()));
        result.put("expires_in", 7776000);
        listener.onComplete(new JSONObject(result));
        return 0;
    }

    /**
     * Reports onError (QQ is not installed) unless setShareCompletes(true) was called, then
     * onComplete with {"ret":0}.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (sShareCompletes) {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("ret", 0);
            listener.onComplete(new JSONObject(result));
        } else {
            listener.onError(new UiError("未安装QQ (QQ is not installed)"));
        }
    }

    private static String hex(UUID uuid) {
        return uuid.toString().replace("-", "").toUpperCase();
    }
}
