/*
 * Shows which file-access mode is stored under the default MMKV key "UltraFileModel" and lets the
 * user clear it. The stored int is an index into UltraFileModel.values(), and -1 means no mode is
 * chosen. onCreate renders the label once through initUltraFileModel; the reset row writes -1 back
 * and updates the label directly.
 */
package bom.game.tools.activity.normal;

import android.os.Bundle;
import android.view.View;

import bom.game.tools.activity.BaseAppCompatActivity;
import bom.game.tools.databinding.ActivitySetBinding;

import com.exclusive.order.ultra.file.UltraFileModel;
import com.tencent.mmkv.MMKV;

public class SetActivity extends BaseAppCompatActivity {

    private ActivitySetBinding mBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivitySetBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        initUltraFileModel();

        mBinding.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBinding.linCzms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing -1 gives the same result on the next decodeInt as an absent key, because
                // that call's default is also -1.
                MMKV.defaultMMKV().encode("UltraFileModel", -1);
                showInfo("操作模式，重置成功");
                mBinding.tvUltraFileModel.setText("当前:未选择");
            }
        });
    }

    private void initUltraFileModel() {
        int mode = MMKV.defaultMMKV().decodeInt("UltraFileModel", -1);
        String content = "当前:未选择";
        // The bound keeps values()[mode] in range, so -1, and anything from 4 up, leave the "not
        // selected" text. A stored 2, for example, selects values()[2].
        if (mode > -1 && mode < 4) {
            switch (UltraFileModel.values()[mode]) {
                case FILE:
                    content = "当前：FILE";
                    break;
                case DOCUMENT:
                    content = "当前：DOCUMENT";
                    break;
                case SHIZUKU:
                    content = "当前：SHIZUKU";
                    break;
                case ROOT:
                    content = "当前：ROOT";
                    break;
            }
        }
        mBinding.tvUltraFileModel.setText(content);
    }

}
