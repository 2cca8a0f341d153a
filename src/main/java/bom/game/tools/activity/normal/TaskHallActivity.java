/*
 * Lists the tasks open to the logged-in user, each with the number of days it is worth. A
 * hall_task request is sent on create and again on every resume, and its response goes to
 * processingTaskList. That method builds the rows and switches between the list and the empty
 * view. getTaskDay picks the day count and records in the "task" MMKV store whether the task's app
 * was already installed when the task was first seen; the task screen reads and later clears that
 * entry.
 */
package bom.game.tools.activity.normal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import bom.game.tools.Common;
import bom.game.tools.activity.BaseAppCompatActivity;
import bom.game.tools.adapter.normal.TaskHallAdapter;
import bom.game.tools.databinding.ActivityTaskHallBinding;
import bom.game.tools.item.TaskHallItem;
import bom.game.tools.util.AppUtils;
import bom.game.tools.util.WebApi;

import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskHallActivity extends BaseAppCompatActivity {

    private ActivityTaskHallBinding mBinding;
    private MMKV mMmkv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityTaskHallBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        // Without a token, the screen goes straight to login and skips setting up both the list
        // and the store.
        if (TextUtils.isEmpty(Common.getInstance().getToken())) {
            showWarn("请先登录账号");
            toActivityAndFinish(LoginActivity.class);
            return;
        }

        mBinding.ivBack.setOnClickListener(v -> finish());

        mBinding.rvTask.setLayoutManager(new LinearLayoutManager(this));

        mMmkv = MMKV.mmkvWithID("task");

        loadingTasks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume rebuilds the list from a fresh response, including after the
        // user returns from a task.
        loadingTasks();
    }

    private void loadingTasks() {
        mBinding.linLoad.setVisibility(View.VISIBLE);
        Common common = Common.getInstance();
        WebApi.send("hall_task", new WebApi.onWebApiListener() {

            @Override
            public void onSetParameter(TreeMap<String, String> requestData) {
                requestData.put("appId", common.getAppId());
                requestData.put("token", common.getToken());
                requestData.put("did", String.valueOf(common.getDid()));
            }

            @Override
            public void onRequest(JSONObject result) throws JSONException {
                processingTaskList(result);
            }

            @Override
            public void onRequestError(String error) {
                mBinding.linLoad.setVisibility(View.GONE);
                showError(error);
            }
        });
    }

    private void processingTaskList(JSONObject result) throws JSONException {
        // The loader is hidden before the code check. A non-zero code therefore hides it but
        // leaves the previous list and the empty view as they were.
        mBinding.linLoad.setVisibility(View.GONE);

        if (result.getInt("code") == 0) {
            JSONArray tasks = result.getJSONArray("data");
            List<TaskHallItem> list = new ArrayList<>();
            for (int i = 0; i < tasks.length(); i++) {
                JSONObject item = tasks.getJSONObject(i);
                int id = item.getInt("id");
                String icon = item.getString("icon");
                String title = item.getString("title");
                String packageName = item.getString("package_name");
                int new_time = item.getInt("new_time");
                int old_time = item.getInt("time");
                boolean isNew = item.getInt("is_new") == 1;
                int day = getTaskDay(isNew, id, old_time, new_time, packageName);
                // A day count of 0 drops the task from the list.
                if (day != 0) list.add(new TaskHallItem(icon, title, day, id));
            }
            mBinding.rvTask.setAdapter(new TaskHallAdapter(this, list));
            // An empty list, including one from an empty data array, shows the no-task view
            // instead of the list.
            if (list.isEmpty()) {
                mBinding.rvTask.setVisibility(View.GONE);
                mBinding.linNoTask.setVisibility(View.VISIBLE);
            } else {
                mBinding.rvTask.setVisibility(View.VISIBLE);
                mBinding.linNoTask.setVisibility(View.GONE);
            }
        }
    }

    private int getTaskDay(boolean isNew, int id, int old_time, int new_time, String packageName) {
        final String key = "task_" + id;
        // Trace with new_time 3 and old_time 1. A task not flagged new gets 1. A new task first
        // seen while its app is installed stores 2 and gets 1. A new task first seen without the
        // app stores 1 and gets 3, and it keeps getting 3 even after a later install, because the
        // install state is checked only when no entry exists.
        int day = isNew ? new_time : old_time;
        if (isNew) {
            if (mMmkv.decodeInt(key, -1) == -1) {
                if (AppUtils.isAppInstalled(this, packageName)) {
                    mMmkv.encode(key, 2);
                    day = old_time;
                } else mMmkv.encode(key, 1);
            } else if (mMmkv.decodeInt(key, -1) != 1) {
                day = old_time;
            }
        }
        return day;
    }
}
