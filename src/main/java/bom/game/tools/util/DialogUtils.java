/*
 * Shows the bottom sheet offered to users without membership, with up to three ways in: a pay
 * card, a task card and a share card. Each card appears only when its flag in Common allows it;
 * the task and share cards also need the caller's flag. A successful share raises the count kept
 * by ShareUtils. Once checkShare passes, it marks the user as a member locally and closes the
 * sheet.
 */
package bom.game.tools.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;

import bom.game.tools.Common;
import bom.game.tools.R;
import bom.game.tools.activity.normal.MemberActivity;
import bom.game.tools.activity.normal.TaskHallActivity;
import bom.game.tools.databinding.SheetOpenMemberBinding;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class DialogUtils {

    /**
     * isTask and isShare let a caller hide those cards even when Common enables them; the pay card
     * depends only on Common.isCami().
     */
    public static void loadMember(Context context, boolean isTask, boolean isShare) {
        BottomSheetDialog sheetDialog = new BottomSheetDialog(context, R.style.SheetDialogTheme);
        SheetOpenMemberBinding loadingBinding = SheetOpenMemberBinding.inflate(LayoutInflater.from(context));
        sheetDialog.setContentView(loadingBinding.getRoot());
        // The sheet is shown before its cards are set up. Each card then gets its visibility and
        // listener in the branches below, so every card ends in a defined state.
        sheetDialog.show();

        Common common = Common.getInstance();

        if (common.isCami()) {
            loadingBinding.cvPay.setVisibility(View.VISIBLE);
            loadingBinding.cvPay.setOnClickListener(v -> {
                // The pay card closes the sheet before opening the member screen, while the task
                // card below leaves the sheet open behind the new screen.
                sheetDialog.dismiss();
                Intent intent = new Intent(context, MemberActivity.class);
                context.startActivity(intent);
            });
        } else {
            loadingBinding.cvPay.setVisibility(View.GONE);
            loadingBinding.cvPay.setOnClickListener(null);
        }

        if (common.isTask() && isTask) {
            loadingBinding.cvTask.setVisibility(View.VISIBLE);
            loadingBinding.cvTask.setOnClickListener(v -> {
                Intent intent = new Intent(context, TaskHallActivity.class);
                context.startActivity(intent);
            });
        } else {
            loadingBinding.cvTask.setVisibility(View.GONE);
            loadingBinding.cvTask.setOnClickListener(null);
        }

        if (common.isShare() && isShare) {
            ShareUtils shareUtils = ShareUtils.getInstance();
            loadingBinding.cvShare.setVisibility(View.VISIBLE);
            String shareText = "已分享：" + shareUtils.getShareCount() + "/3次";
            loadingBinding.tvShareCount.setText(shareText);
            loadingBinding.cvShare.setOnClickListener(v -> {
                // The context is cast to Activity here, so the share card needs an Activity
                // context or the click throws ClassCastException.
                shareUtils.onClickShare((Activity) context, new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        // shareSuccess returns the updated count, for example 2 after the second
                        // share, which sets the label to 2/3. The label is updated even when the
                        // sheet has just been dismissed.
                        int share = shareUtils.shareSuccess();
                        if (shareUtils.checkShare()) {
                            Common.getInstance().setMember(true);
                            sheetDialog.dismiss();
                        }
                        String shareText = "已分享：" + share + "/3次";
                        loadingBinding.tvShareCount.setText(shareText);
                    }

                    @Override
                    public void onError(UiError uiError) {
                        // Error and warning both show the same failure toast; only a cancel shows
                        // a warning toast.
                        ToastUtils.showError(context, "分享失败");
                    }

                    @Override
                    public void onCancel() {
                        ToastUtils.showWarn(context, "分享取消");
                    }

                    @Override
                    public void onWarning(int i) {
                        ToastUtils.showError(context, "分享失败");
                    }
                });
            });
        } else {
            loadingBinding.cvShare.setVisibility(View.GONE);
            loadingBinding.cvShare.setOnClickListener(null);
        }

        // FROM_HTML_MODE_LEGACY renders the br and font tags as line breaks and coloured spans in
        // the benefits text.
        loadingBinding.tvContent.setText(Html.fromHtml("尊敬的用户：<br>" +
                "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;您还未激活<font color=\"#1393CF\">GameTools</font>的会员！" +
                "为了给您更好的用户体验建议你开通会员，感谢您的支持！" +
                "<br><br>开通会员尊享以下权益：" +
                "<br><font color=\"#000000\"><b>和平精英：</b></font>" +
                "<br><font color=\"#1393CF\">灵敏度超频、基础设置、逐行解析、SAV编辑器、亮度提升、代码编辑（UC/EC/US）</font>" +
                "<br><font color=\"#000000\"><b>PUBG MOBILE：</b></font>" +
                "<br><font color=\"#1393CF\">灵敏度超频、SAV编辑器、亮度提升、经典广角</font>"
                , Html.FROM_HTML_MODE_LEGACY));
    }
}
