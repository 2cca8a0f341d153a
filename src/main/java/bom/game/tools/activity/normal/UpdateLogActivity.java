/*
 * Shows the version history returned by the update_log request, which takes no parameters. A
 * loading sheet covers the screen until the response or an error arrives. Each entry of the
 * updateLog array becomes one row with its version name, its content and its update time.
 */
package bom.game.tools.activity.normal;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import bom.game.tools.activity.BaseAppCompatActivity;
import bom.game.tools.adapter.normal.UpdateLogAdapter;
import bom.game.tools.databinding.ActivityUpdateLogBinding;
import bom.game.tools.item.UpdateLogItem;
import bom.game.tools.util.WebApi;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateLogActivity extends BaseAppCompatActivity {

    private ActivityUpdateLogBinding mBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityUpdateLogBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        mBinding.ivBack.setOnClickListener(v -> finish());
        mBinding.rvUpdateLog.setLayoutManager(new LinearLayoutManager(this));

        final BottomSheetDialog bottomSheetDialog = loadDialog();
        // The request is sent right after the layout manager is set, so the adapter is attached
        // only once the response has been parsed.
        WebApi.send("update_log", new WebApi.onWebApiListener() {
            @Override
            public void onSetParameter(TreeMap<String, String> requestData) {
            }

            @Override
            public void onRequest(JSONObject result) throws JSONException {
                // No code field is checked here. The response must hold an updateLog array, and an
                // entry missing any of the three keys makes getString throw before the adapter is
                // set.
                JSONArray updateLog = result.getJSONArray("updateLog");
                List<UpdateLogItem> updateLogItems = new ArrayList<>();
                for (int i = 0; i < updateLog.length(); i++) {
                    JSONObject object = updateLog.getJSONObject(i);
                    updateLogItems.add(new UpdateLogItem(
                            object.getString("version_name"),
                            object.getString("content"),
                            object.getString("update_time")));
                }
                mBinding.rvUpdateLog.setAdapter(new UpdateLogAdapter(UpdateLogActivity.this, updateLogItems));
                // The sheet is dismissed only after the rows are attached.
                bottomSheetDialog.dismiss();
            }

            @Override
            public void onRequestError(String error) {
                // On error the sheet closes with the message and the list stays empty.
                bottomSheetDialog.dismiss();
                showError(error);
            }
        });
    }
}
