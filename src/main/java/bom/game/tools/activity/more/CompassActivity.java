/*
 * Shows and controls the crosshair overlay service. The switch starts or stops CompassService.
 * Starting it needs the draw-over-other-apps permission; if that is missing, the screen opens the
 * system settings page instead and turns the switch back off. The crosshair image is re-read from
 * shared preferences on every resume.
 */
package bom.game.tools.activity.more;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import bom.game.tools.activity.BaseAppCompatActivity;
import bom.game.tools.databinding.ActivityCompassBinding;
import bom.game.tools.service.CompassImage;
import bom.game.tools.service.CompassService;

/**
 * Crosshair screen: a switch that shows or hides the overlay, the current crosshair, and the way
 * into the style grid.
 */
public class CompassActivity extends BaseAppCompatActivity {

    /**
     * Assigned in onCreate and read in onResume, which always runs later.
     */
    private ActivityCompassBinding mBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityCompassBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        mBinding.ivBack.setOnClickListener(v -> finish());
        mBinding.ivSelectCompass.setOnClickListener(v -> toActivity(SelectCompassActivity.class));

        // Set before the listener, so showing the current state starts or stops nothing.
        mBinding.sCompass.setChecked(CompassService.isRunning);
        mBinding.sCompass.setOnCheckedChangeListener((buttonView, isChecked) -> {
            final Intent service = new Intent(this, CompassService.class);
            if (isChecked) {
                // Checked on every switch-on, because the user may have revoked the permission in
                // the meantime.
                if (Settings.canDrawOverlays(this)) {
                    startService(service);
                } else {
                    showWarn("请授予悬浮窗权限");
                    // The "package:" URI opens this app's own page in the overlay permission
                    // settings.
                    startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
                    // Calling setChecked(false) here runs this listener again with false, which
                    // only calls stopService on the service that was never started.
                    mBinding.sCompass.setChecked(false);
                }
            } else {
                stopService(service);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so a style picked in SelectCompassActivity shows on return.
        int id = getSharedPreferences("GameTools_Compass", Context.MODE_PRIVATE).getInt("compass_id", 0);
        mBinding.ivThisCompass.setImageResource(CompassImage.getCompassImage()[id]);
    }
}
