/*
 * Guards a member-only action. Without a token it sends the user to login; otherwise it asks the
 * server through the is_member call and then either runs the callback or opens the membership
 * sheet from DialogUtils. The three public entry points differ only in which optional cards that
 * sheet may show.
 */
package bom.game.tools.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;

import bom.game.tools.Common;
import bom.game.tools.activity.normal.LoginActivity;
import bom.game.tools.databinding.SheetLoadingBinding;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IsMember {
    public interface toClick {
        void OnClick();
    }

    public static void checkPay(Context context, toClick toClick) {
        check(context, false, false, toClick);
    }

    public static void checkAll(Context context, toClick toClick) {
        check(context, true, true, toClick);
    }

    public static void checkPayTask(Context context, toClick toClick) {
        check(context, true, false, toClick);
    }

    /**
     * The callback runs at most once and only when access is granted; it never runs when the token
     * is missing or the request fails.
     */
    private static void check(Context context, boolean isTask, boolean isShare, toClick toClick) {
        if (TextUtils.isEmpty(Common.getInstance().getToken())) {
            context.startActivity(new Intent(context, LoginActivity.class));
            ToastUtils.showWarn(context, "请登录账号");
            return;
        }

        BottomSheetDialog sheetDialog = new BottomSheetDialog(context);
        SheetLoadingBinding loadingBinding = SheetLoadingBinding.inflate(LayoutInflater.from(context));
        sheetDialog.setContentView(loadingBinding.getRoot());
        // The sheet cannot be cancelled, so the user waits for the reply; every reply path below
        // dismisses it.
        sheetDialog.setCancelable(false);
        sheetDialog.show();

        WebApi.send("is_member", new WebApi.onWebApiListener() {
            @Override
            public void onSetParameter(TreeMap<String, String> map) {
                map.put("did", "" + Common.getInstance().getDid());
                map.put("token", Common.getInstance().getToken());
            }

            @Override
            public void onRequest(JSONObject jsonObject) throws JSONException {
                sheetDialog.dismiss();
                // && binds before ||, so the action runs when the server reports code 0. In
                // checkAll only, it also runs when a share has already set the local member flag,
                // even if the server says no.
                if (isShare && Common.getInstance().isMember() || jsonObject.getInt("code") == 0) {
                    toClick.OnClick();
                } else {
                    DialogUtils.loadMember(context, isTask, isShare);
                }
            }

            @Override
            public void onRequestError(String s) {
                ToastUtils.showError(context, s);
                sheetDialog.dismiss();
            }
        });
    }

}
