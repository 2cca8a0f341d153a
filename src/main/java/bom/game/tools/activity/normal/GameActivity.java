/*
 * Opens a game's tool page. It reads the label, package name and layout number from the launching
 * intent. It then places one of three fragments, chosen by that number and given the package name,
 * into the fl_game container. It also forwards one request code of activity results to the
 * ShareUtils singleton before the normal handling runs.
 */
package bom.game.tools.activity.normal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import bom.game.tools.R;
import bom.game.tools.activity.BaseAppCompatActivity;
import bom.game.tools.databinding.ActivityGameBinding;
import bom.game.tools.fragment.BaseFragment;
import bom.game.tools.fragment.normal.GameModelOneFragment;
import bom.game.tools.fragment.normal.GameModelThreeFragment;
import bom.game.tools.fragment.normal.GameModelTwoFragment;
import bom.game.tools.util.ShareUtils;

public class GameActivity extends BaseAppCompatActivity {
    private ActivityGameBinding mBinding;
    private String mPackageName;
    private int mActivityNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityGameBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        mBinding.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            String label = intent.getStringExtra("label");
            mBinding.tvLabel.setText(label);
            mPackageName = intent.getStringExtra("packageName");
            // The default of -1 marks a missing extra. The activity then ends before any fragment
            // is added.
            mActivityNumber = intent.getIntExtra("activityNumber", -1);
            if (mActivityNumber == -1) {
                showWarn("参数传递异常");
                finish();
                return;
            }
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        BaseFragment fragment = null;
        // Any number other than 1, 2 or 3 leaves fragment null, so the container stays empty and
        // no message is shown.
        switch (mActivityNumber) {
            case 1:
                fragment = GameModelOneFragment.newInstance(mPackageName);
                break;
            case 2:
                fragment = GameModelTwoFragment.newInstance(mPackageName);
                break;
            case 3:
                fragment = GameModelThreeFragment.newInstance(mPackageName);
                break;
        }
        if (fragment != null) {
            transaction.replace(R.id.fl_game, fragment);
            transaction.commit();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code of the QQ share result
        if (requestCode == 10103) {
            ShareUtils.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        // The base class handling runs for every request code, including the one forwarded above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
