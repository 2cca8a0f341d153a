/*
 * Lets a signed-in user submit feedback with a title and body, and lists their earlier feedback
 * below the form. Both requests go through WebApi and carry the device id and token from the
 * Common singleton. After a successful submission the form is cleared and feedbackList runs again,
 * so the list is rebuilt from the server rather than patched locally.
 */
package bom.game.tools.activity.normal;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;

import bom.game.tools.Common;
import bom.game.tools.activity.BaseAppCompatActivity;
import bom.game.tools.adapter.normal.FeedbackAdapter;
import bom.game.tools.databinding.ActivityFeedbackBinding;
import bom.game.tools.item.FeedbackItem;
import bom.game.tools.util.WebApi;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseAppCompatActivity {

    private ActivityFeedbackBinding mBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityFeedbackBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        mBinding.ivBack.setOnClickListener(view -> finish());

        // Only the layout manager is set here. An adapter is attached only when the list reply
        // arrives.
        mBinding.rvFeedBack.setLayoutManager(new LinearLayoutManager(this));

        mBinding.btSend.setOnClickListener(view -> {
            String title = mBinding.edTitle.getText().toString();
            String content = mBinding.edContent.getText().toString();
            // Both fields are required. Whitespace-only text passes this check, because
            // TextUtils.isEmpty only tests for null or zero length.
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                showWarn("未输入标题或内容");
            } else {
                WebApi.send("submit_feedback", new WebApi.onWebApiListener() {
                    @Override
                    public void onSetParameter(TreeMap<String, String> parameter) {
                        // The numeric device id becomes a string by concatenation, so 42 is sent
                        // as "42".
                        parameter.put("did", Common.getInstance().getDid() + "");
                        parameter.put("token", Common.getInstance().getToken());
                        parameter.put("title", title);
                        parameter.put("content", content);
                    }

                    @Override
                    public void onRequest(JSONObject jsonObject) throws JSONException {
                        int code = jsonObject.getInt("code");
                        // In this request code 0 means success, unlike the update check in
                        // AboutActivity, where success is 1.
                        if (code == 0) {
                            mBinding.edTitle.setText("");
                            mBinding.edContent.setText("");
                            feedbackList();
                        }
                        // The server's message is shown whether the submission succeeded or not.
                        showInfo(jsonObject.getString("msg"));
                    }

                    @Override
                    public void onRequestError(String error) {
                        showError(error);
                    }
                });
            }
        });

        // Loads the list once when the screen opens. Later loads happen only after a successful
        // submission.
        feedbackList();

    }

    /**
     * Fetches the user's feedback and attaches a new FeedbackAdapter on every successful reply,
     * replacing any earlier list. A non-zero code leaves the current list unchanged and shows
     * nothing.
     */
    private void feedbackList() {
        WebApi.send("feedback_list", new WebApi.onWebApiListener() {
            @Override
            public void onSetParameter(TreeMap<String, String> parameter) {
                parameter.put("did", Common.getInstance().getDid() + "");
                parameter.put("token", Common.getInstance().getToken());
            }

            @Override
            public void onRequest(JSONObject jsonObject) throws JSONException {
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    JSONArray data = jsonObject.getJSONArray("data");
                    List<FeedbackItem> feedbackItems = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject feedback = data.getJSONObject(i);
                        feedbackItems.add(new FeedbackItem(feedback.getInt("id"),
                                feedback.getString("title"),
                                feedback.getInt("status")));
                    }
                    mBinding.rvFeedBack.setAdapter(new FeedbackAdapter(FeedbackActivity.this ,feedbackItems));
                }
            }

            @Override
            public void onRequestError(String error) {
                showError(error);
            }
        });
    }

}
