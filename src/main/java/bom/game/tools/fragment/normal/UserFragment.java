/*
 * Builds the user-centre screen. When the view is created, it fills in the device line, sends each
 * row to its screen and shows or hides the task row from the shared Common flag. On every resume,
 * it redraws the avatar and nickname from Common's login state. All state is read from the Common
 * singleton, so the screen shows whatever other screens stored there.
 */
package bom.game.tools.fragment.normal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import bom.game.tools.Common;
import bom.game.tools.R;
import bom.game.tools.activity.normal.AboutActivity;
import bom.game.tools.activity.normal.FeedbackActivity;
import bom.game.tools.activity.normal.LoginActivity;
import bom.game.tools.activity.normal.MemberActivity;
import bom.game.tools.activity.normal.SetActivity;
import bom.game.tools.activity.normal.TaskHallActivity;
import bom.game.tools.activity.normal.UserInfoActivity;
import bom.game.tools.databinding.FragmentUserBinding;
import bom.game.tools.fragment.BaseFragment;

import com.bumptech.glide.Glide;

//用户中心
public class UserFragment extends BaseFragment<FragmentUserBinding> {
    @Override
    protected FragmentUserBinding onCreateViewBinding(LayoutInflater inflater, ViewGroup container) {
        FragmentUserBinding binding = FragmentUserBinding.inflate(inflater);

        // The device text and the task row below are set only when the view is created, so later
        // changes in Common appear only after the view is rebuilt.
        binding.tvDevice.setText("设备ID：" + Common.getInstance().getDevice());

        // Login is checked at click time, so the same card opens the profile when signed in and
        // the login screen otherwise.
        binding.cdUser.setOnClickListener(v -> {
            if (Common.getInstance().isLogin()) {
                toActivity(UserInfoActivity.class);
            } else {
                toActivity(LoginActivity.class);
            }
        });

        binding.ivSet.setOnClickListener(v -> toActivity(SetActivity.class));

        binding.linAbout.setOnClickListener(v -> toActivity(AboutActivity.class));

        binding.linFeedback.setOnClickListener(v -> toActivity(FeedbackActivity.class));

        binding.linMember.setOnClickListener(v -> toActivity(MemberActivity.class));

        binding.linHelp.setOnClickListener(v -> {
            showInfo("努力开发中...");
        });

        binding.linTask.setOnClickListener(v -> toActivity(TaskHallActivity.class));

        if (Common.getInstance().isTask()) {
            binding.linTask.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift when
            // tasks are off.
            binding.linTask.setVisibility(View.INVISIBLE);
        }

        return binding;
    }

    @Override
    public void InitLazy() {

    }

    @Override
    public void onResume() {
        super.onResume();
        Common common = Common.getInstance();
        if (common.isLogin()) {
            Glide.with(this).load(common.getHead()).error(ContextCompat.getDrawable(requireContext(), R.drawable.ic_icon))
                    .into(binding().ivHead);
            binding().tvNick.setText(common.getNick());
        } else {
            binding().ivHead.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_icon));
            binding().tvNick.setText("未登录");
        }
    }
}
