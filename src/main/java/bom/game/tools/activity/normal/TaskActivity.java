/*
 * Shows one task's steps and submits the user's answer for it. The task id arrives as the "tid"
 * extra, and a task_info request fills the header, the icon and the step list and stores the
 * task's package name. The send button posts an "answer" request. That request also reports
 * whether the package is installed and the first-seen state that the task hall saved under
 * "task_<tid>" in the "task" MMKV store. A successful answer removes that entry and closes the
 * screen.
 */
package bom.game.tools.activity.normal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import bom.game.tools.Common;
import bom.game.tools.activity.BaseAppCompatActivity;
import bom.game.tools.adapter.normal.TaskAdapter;
import bom.game.tools.databinding.ActivityTaskBinding;
import bom.game.tools.item.TaskItem;
import bom.game.tools.util.AppUtils;
import bom.game.tools.util.ShowDialogAlert;
import bom.game.tools.util.WebApi;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskActivity extends BaseAppCompatActivity {

    private ActivityTaskBinding mBinding;
    /**
     * Set from the task_info response and read when the answer is sent, so it is null until that
     * response has been handled.
     */
    private String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityTaskBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        mBinding.ivBack.setOnClickListener(v -> finish());

        final Intent intent = getIntent();
        final int tid = intent.getIntExtra("tid", 0);
        final String subtitle = intent.getStringExtra("subtitle");

        // 0 is the getIntExtra default, so a missing extra and an explicit 0 are both rejected
        // before any request is made.
        if (tid == 0) {
            showWarn("任务ID异常");
            finish();
            return;
        }

        WebApi.send("task_info", new WebApi.onWebApiListener() {
            @Override
            public void onSetParameter(TreeMap<String, String> requestData) {
                requestData.put("tid", tid + "");
            }

            @Override
            public void onRequest(JSONObject result) throws JSONException {
                if (result.getInt("code") == 0) {
                    JSONObject data = result.getJSONObject("data");
                    String can1 = data.getString("can1");
                    String can2 = data.getString("can2");
                    String canOther = data.getString("can_other");
                    String taskIcon = data.getString("icon");
                    String taskTitle = data.getString("title");
                    packageName = data.getString("package_name");

                    mBinding.tvTitle.setText(taskTitle);
                    mBinding.tvSubTitle.setText(subtitle);

                    // Glide cannot start a load for a destroyed activity, and the response may
                    // arrive after the user has left the screen.
                    if (!isDestroyed()) {
                        Glide.with(TaskActivity.this)
                                .load(taskIcon)
                                .into(mBinding.ivIcon);
                    }

                    // Substitution runs on the serialized text, which is then parsed again. Every
                    // [CAN1], [CAN2] and [CAN_OTHER] in any field of any step is replaced at once,
                    // by the value escaped as JSON string text without its quotes.
                    JSONArray steps = new JSONArray(
                            result.getJSONArray("steps").toString()
                                    .replace("[CAN1]", JSONObject.quote(can1).replaceAll("^\"|\"$", ""))
                                    .replace("[CAN2]", JSONObject.quote(can2).replaceAll("^\"|\"$", ""))
                                    .replace("[CAN_OTHER]", JSONObject.quote(canOther).replaceAll("^\"|\"$", "")));

                    // Steps are parsed here after substitution. For can1 = a"b, quote gives
                    // "a\"b", stripping the outer quotes gives a\"b, and reparsing turns it back
                    // into a"b, so a quote or backslash in a value cannot break the JSON text.
                    List<TaskItem> taskItemList = new ArrayList<>();
                    // Each step must carry all five keys. getString and getInt throw JSONException
                    // for a missing one, which stops the loop before any adapter is set.
                    for (int i = 0; i < steps.length(); i++) {
                        JSONObject step = steps.getJSONObject(i);
                        String content = step.getString("content");
                        String image = step.getString("image");
                        int other = step.getInt("other");
                        String otherKey = step.getString("other_key");
                        String otherTitle = step.getString("other_title");
                        taskItemList.add(new TaskItem(content, image, other, otherKey, otherTitle));
                    }

                    mBinding.rvTask.setLayoutManager(new LinearLayoutManager(TaskActivity.this));
                    mBinding.rvTask.setAdapter(new TaskAdapter(TaskActivity.this, taskItemList));

                }
            }

            @Override
            public void onRequestError(String error) {
                showError(error);
            }
        });


        mBinding.btSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String answer = mBinding.edAnswer.getText().toString();
                // Only emptiness is checked, so input made only of whitespace is sent as it is.
                if (TextUtils.isEmpty(answer)) {
                    showWarn("请输入答案");
                    return;
                }

                // The loading sheet opened here is dismissed in the error callback and after each
                // branch of the result callback below.
                final BottomSheetDialog bottomSheetDialog = loadDialog();

                WebApi.send("answer", new WebApi.onWebApiListener() {
                    @Override
                    public void onSetParameter(TreeMap<String, String> requestData) {
                        requestData.put("tid", tid + "");
                        requestData.put("token", Common.getInstance().getToken());
                        requestData.put("did", Common.getInstance().getDid() + "");
                        requestData.put("answer", answer);
                        // The install state is checked at send time, not when the task was listed
                        // in the hall.
                        requestData.put("install", AppUtils.isAppInstalled(TaskActivity.this, packageName) ? "1" : "0");
                        // The task hall stores 1 or 2 under this key; when no entry exists, the
                        // default 2 is sent instead.
                        requestData.put("is_new", MMKV.mmkvWithID("task").decodeInt("task_" + tid, 2) + "");
                    }

                    @Override
                    public void onRequest(JSONObject result) throws JSONException {
                        if (result.getInt("code") == 0) {
                            // Clearing the entry means that, if the task is listed again, the task
                            // hall runs its first-seen check once more.
                            MMKV.mmkvWithID("task").remove("task_" + tid);
                            showInfo(result.getString("msg"));
                            Common.getInstance().setMember(true);
                            finish();
                        } else if (result.getInt("code") == 1) {
                            ShowDialogAlert showDialogAlert = new ShowDialogAlert(TaskActivity.this);
                            showDialogAlert.setTitle("温馨提示");
                            showDialogAlert.setMessage(result.getString("msg"));
                            showDialogAlert.setCancelButton("我知道了", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showDialogAlert.dismiss();
                                }
                            });
                            showDialogAlert.show();
                        } else {
                            showInfo(result.getString("msg"));
                        }
                        // This runs after all three branches, including after finish() on success,
                        // so the sheet is closed for success, for code 1 and for other codes
                        // alike.
                        bottomSheetDialog.dismiss();
                    }

                    @Override
                    public void onRequestError(String error) {
                        showError(error);
                        bottomSheetDialog.dismiss();
                    }
                });
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
