/*
 * Shows the message thread of one feedback item, identified by the "id" extra, and lets the user
 * add messages to it. On creation it attaches an empty adapter, then loads the thread through
 * WebApi. It swaps in a new adapter built from the reply, marking which messages show a timestamp.
 * Sending posts the text with the feedback id; on success it appends a local item stamped with the
 * device time instead of reloading the thread.
 */
package bom.game.tools.activity.normal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import bom.game.tools.activity.BaseAppCompatActivity;
import bom.game.tools.adapter.normal.FeedbackConversationAdapter;
import bom.game.tools.databinding.ActivityFeedbackConversationBinding;
import bom.game.tools.item.FeedbackConversationItem;
import bom.game.tools.util.WebApi;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackConversationActivity extends BaseAppCompatActivity {

    private ActivityFeedbackConversationBinding mBinding;

    private FeedbackConversationAdapter mAdapter;
    /**
     * Feedback id taken from the intent. A value of 0 is treated as invalid.
     */
    private int fid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityFeedbackConversationBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        Intent intent = getIntent();
        // The default is 0 when the extra is absent, so a missing id and an explicit 0 both end
        // the activity.
        fid = intent.getIntExtra("id", 0);
        if (fid == 0) {
            showError("ID异常");
            finish();
            // Returning here skips the remaining setup, so no request is sent for an invalid id.
            return;
        }
        String title = intent.getStringExtra("title");
        mBinding.tvLabel.setText(title);

        mBinding.rvFeedbackConversation.setLayoutManager(new LinearLayoutManager(this));
        // An empty adapter is attached up front so mAdapter is not null when a send succeeds
        // before the thread has loaded.
        mAdapter = new FeedbackConversationAdapter(this, new ArrayList<>());
        mBinding.rvFeedbackConversation.setAdapter(mAdapter);

        mBinding.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mBinding.btSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = mBinding.edMessage.getText().toString();
                if (TextUtils.isEmpty(message)) {
                    showWarn("发送内容不能为空");
                } else {
                    WebApi.send("send_message", new WebApi.onWebApiListener() {
                        @Override
                        public void onSetParameter(TreeMap<String, String> parameter) {
                            parameter.put("message", message);
                            parameter.put("fid", String.valueOf(fid));
                        }

                        @Override
                        public void onRequest(JSONObject jsonObject) throws JSONException {
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                // The sent message is stamped from the device clock, using the
                                // same yyyy-MM-dd HH:mm:ss pattern as the server's create_time.
                                String sendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                                // The first flag marks the item as the user's own, matching who ==
                                // 1 in the loaded thread. The last flag always shows its time.
                                mAdapter.addList(new FeedbackConversationItem(true, message, sendTime, true));
                                mBinding.edMessage.setText("");
                            }
                            showInfo(jsonObject.getString("msg"));
                        }

                        @Override
                        public void onRequestError(String error) {
                            showError(error);
                        }
                    });
                }
            }
        });

        WebApi.send("feedback_message", new WebApi.onWebApiListener() {
            @Override
            public void onSetParameter(TreeMap<String, String> parameter) {
                parameter.put("id", String.valueOf(fid));
            }

            @Override
            public void onRequest(JSONObject jsonObject) throws JSONException {
                JSONArray messages = jsonObject.getJSONArray("messages");
                List<FeedbackConversationItem> items = new ArrayList<>();
                // Starting at 0 means the first message always shows its time, since any real
                // create_time is far more than 300 seconds after the epoch.
                long lastShownTime = 0;
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject entry = messages.getJSONObject(i);
                    // A create_time that does not match the pattern throws DateTimeParseException.
                    // This is unchecked and is not caught here.
                    LocalDateTime dateTime = LocalDateTime.parse(entry.getString("create_time"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                    // Every time is converted with the same UTC offset, so the offset cancels out
                    // in the differences compared below.
                    long createTime = dateTime.toEpochSecond(ZoneOffset.UTC);
                    // Show the time only when more than five minutes passed since the last shown time
                    if (createTime > lastShownTime + 5*60) {
                        // Gaps are measured from the last shown time, not from the previous
                        // message. For messages at 10:00:00, 10:03:00 and 10:06:00, the first is
                        // shown. The second is 180 s later and is hidden. The third is 360 s after
                        // the first and is shown.
                        lastShownTime = createTime;
                        items.add(new FeedbackConversationItem(entry.getInt("who") == 1, entry.getString("message"), entry.getString("create_time"), true));
                    } else {
                        items.add(new FeedbackConversationItem(entry.getInt("who") == 1, entry.getString("message"), entry.getString("create_time"), false));
                    }
                }
                // The new adapter replaces the whole list, so any message appended locally before
                // this reply is superseded by the server's list.
                mAdapter = new FeedbackConversationAdapter(FeedbackConversationActivity.this, items);
                mBinding.rvFeedbackConversation.setAdapter(mAdapter);
            }

            @Override
            public void onRequestError(String error) {
                showError(error);
            }
        });

    }
}
