/*
 * Builds a URI from the type and value, wraps it in an ACTION_VIEW intent and starts it from the
 * given context; any failure to start becomes an error toast rather than an exception.
 */
package bom.game.tools.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens a link by its jump type: 1 joins a QQ group by its key, 3 opens a Kuaishou profile, any
 * other type opens the value in the browser.
 */
public class JumpUtils {

    public static void toJump(int type, String value, Context context) {
        Uri uri;
        if (type == 1) {
            // QQ's own join-group link, with the group key at the end.
            uri = Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + value);
        } else if (type == 3) {
            uri = Uri.parse("kwai://profile/" + value);
        } else if (!TextUtils.isEmpty(value)) {
            uri = Uri.parse(value);
        } else {
            // A null or empty value of any other type opens nothing and shows no toast.
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!(context instanceof Activity)) {
                // Starting an activity from a context that is not an Activity, such as the
                // application context, needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showError(context, "跳转失败");
        }
    }
}
