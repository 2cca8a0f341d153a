/*
 * Keeps a share counter in the default MMKV store. onClickShare starts a QQ share and remembers
 * the listener. The hosting activity must pass its result to onActivityResult so that listener
 * hears the outcome. shareSuccess raises the count by one, and checkShare tests it against 3.
 */
package bom.game.tools.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import bom.game.tools.Common;
import bom.game.tools.R;

import com.tencent.mmkv.MMKV;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * Shares the app to QQ and counts the completed shares. Three completed shares unlock the
 * member functions; the count is kept in MMKV under "share_count".
 */
public class ShareUtils {

    private static final String SHARE_COUNT = "share_count";
    private static ShareUtils instance;

    // The listener of the last share, handed to the QQ result in onActivityResult.
    private IUiListener mListener;

    private ShareUtils() {
    }

    /**
     * synchronized so that concurrent first calls share one instance.
     */
    public static synchronized ShareUtils getInstance() {
        if (instance == null) {
            instance = new ShareUtils();
        }
        return instance;
    }

    /**
     * A stored count below 0 is broken and starts again from 0.
     */
    public void checkData() {
        MMKV mmkv = MMKV.defaultMMKV();
        // Only negative counts are reset; an absent key already reads as 0.
        if (mmkv.decodeInt(SHARE_COUNT, 0) < 0) {
            mmkv.encode(SHARE_COUNT, 0);
        }
    }

    public boolean checkShare() {
        return getShareCount() >= 3;
    }

    public int getShareCount() {
        return MMKV.defaultMMKV().decodeInt(SHARE_COUNT, 0);
    }

    /**
     * Called when QQ reports a completed share. Returns the new count.
     */
    public int shareSuccess() {
        // An absent count reads as 0, so the first success stores 1.
        int count = getShareCount() + 1;
        MMKV.defaultMMKV().encode(SHARE_COUNT, count);
        return count;
    }

    public void onClickShare(Activity activity, IUiListener listener) {
        // Kept for onActivityResult; a later share replaces it.
        mListener = listener;
        // Keys and type of the QQ SDK's QQShare: req_type 1 is the default share of a link.
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", activity.getString(R.string.app_name));
        bundle.putString("summary", "和平精英、PUBG MOBILE 画质与灵敏度调节工具");
        bundle.putString("targetUrl", Common.getInstance().getOfficial_website());
        bundle.putString("appName", activity.getString(R.string.app_name));
        Tencent.createInstance("YOUR_QQ_APP_ID", activity, "bom.game.tools.fileprovider")
                .shareToQQ(activity, bundle, listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The QQ SDK delivers the share result through the activity result, to the listener of the
        // last onClickShare.
        Tencent.onActivityResultData(requestCode, resultCode, data, mListener);
    }
}
