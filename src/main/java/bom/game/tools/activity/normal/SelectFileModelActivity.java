/*
 * Lets the user pick how UltraFile reaches files (file, document, Shizuku shell or root) and saves
 * that choice. Each radio listener first calls otherRadioSet to uncheck the other buttons and
 * disable confirm, then checks the permissions its mode needs; only when all are held is confirm
 * enabled, otherwise it unchecks itself and warns or starts a permission request. Permission
 * results return through three ActivityResultLaunchers declared as fields, which either show the
 * storage requirement as met or re-check the document option. Confirm sets the mode on
 * UltraFileConfig and stores its ordinal in MMKV under the key UltraFileModel.
 */
package bom.game.tools.activity.normal;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.RadioButton;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import bom.game.tools.R;
import bom.game.tools.activity.BaseAppCompatActivity;
import bom.game.tools.databinding.ActivitySelectFileModelBinding;
import bom.game.tools.util.AppUtils;
import bom.game.tools.util.JumpUtils;
import bom.game.tools.util.ShowDialogAlert;

import com.exclusive.order.ultra.file.UltraFile;
import com.exclusive.order.ultra.file.UltraFileConfig;
import com.exclusive.order.ultra.file.UltraFileModel;
import com.tencent.mmkv.MMKV;

public class SelectFileModelActivity extends BaseAppCompatActivity {
    
    private ActivitySelectFileModelBinding mBinding;
    /**
     * Package name from the launching intent; required because document permission is checked and
     * requested for this package.
     */
    private String mPackageName;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivitySelectFileModelBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        
        final Intent intent = getIntent();
        // A missing intent or extra leaves the field null, and the screen closes below before any
        // listener is attached.
        if (intent != null) {
            mPackageName = intent.getStringExtra("packageName");
        }
        
        if (mPackageName == null) {
            showWarn("界面参数传递异常");
            finish();
            return;
        }
        
        // 返回按钮
        mBinding.ivBack.setOnClickListener(view -> finish());
        final String model;
        // Android 11 (API 30, R) and later get Shell mode as the recommendation and older versions
        // get File mode; the text is only a hint and preselects nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            model = "推荐：Shell模式";
        } else {
            model = "推荐：File模式";
        }
        mBinding.tvRecommendMode.setText(model);
        
        // Either all-files access or storage permission counts as granted; only when neither is
        // held does the row become clickable, and the dialog it opens depends on the API level.
        if (UltraFile.hasAllFilePermission() || UltraFile.hasStoragePermission()) {
            mBinding.ivMustPermission.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_sure));
        } else {
            mBinding.linMustPermission.setOnClickListener(view -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (!UltraFile.hasAllFilePermission()) {
                        allFileDialog();
                    }
                } else {
                    if (!UltraFile.hasStoragePermission()) {
                        storageDialog();
                    }
                }
                
            });
        }
        
        // Starts disabled and is enabled only by a radio listener whose mode has every permission
        // it needs; otherRadioSet disables it again on each new selection.
        mBinding.btDefine.setEnabled(false);
        mBinding.btDefine.setOnClickListener(view -> {
            // The enum ordinal is what gets stored, so reordering the UltraFileModel constants
            // would map saved values to a different mode; the final branch is reached only when no
            // button is checked.
            MMKV data = MMKV.defaultMMKV();
            if (mBinding.rbFile.isChecked()) {
                // 保存
                UltraFileConfig.instance.setFileModel(UltraFileModel.FILE);
                data.encode("UltraFileModel", UltraFileModel.FILE.ordinal());
                finish();
            } else if (mBinding.rbDocument.isChecked()) {
                UltraFileConfig.instance.setFileModel(UltraFileModel.DOCUMENT);
                data.encode("UltraFileModel", UltraFileModel.DOCUMENT.ordinal());
                finish();
                
            } else if (mBinding.rbShell.isChecked()) {
                UltraFileConfig.instance.setFileModel(UltraFileModel.SHIZUKU);
                data.encode("UltraFileModel", UltraFileModel.SHIZUKU.ordinal());
                finish();
            } else if (mBinding.rbRoot.isChecked()) {
                UltraFileConfig.instance.setFileModel(UltraFileModel.ROOT);
                data.encode("UltraFileModel", UltraFileModel.ROOT.ordinal());
                finish();
            } else {
                showWarn("未选择模式");
            }
            
        });
        
        // 选项卡
        mBinding.rbFile.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                otherRadioSet(0);
                if (UltraFile.hasAllFilePermission() || UltraFile.hasStoragePermission()) {
                    mBinding.btDefine.setEnabled(true);
                } else {
                    // Unchecking here re-enters this listener with isChecked false, which is
                    // ignored, so confirm stays disabled from otherRadioSet.
                    compoundButton.setChecked(false);
                    showWarn("未授权 “所有文件读写权限” ");
                }
            }
        });
        
        mBinding.rbDocument.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                otherRadioSet(1);
                // Document mode needs API 30 or later, storage access and the per-package document
                // permission; when only the last is missing, documentDialog starts the request and
                // the inDocument callback re-checks this button on success.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (UltraFile.hasAllFilePermission() || UltraFile.hasStoragePermission()) {
                        if (UltraFile.hasDocPermission(mPackageName)) {
                            mBinding.btDefine.setEnabled(true);
                        } else {
                            documentDialog();
                            compoundButton.setChecked(false);
                        }
                    } else {
                        compoundButton.setChecked(false);
                        showWarn("未授权 “所有文件读写权限” ");
                    }
                    
                } else {
                    compoundButton.setChecked(false);
                    showWarn("低于Android 11 请用 File模式 ");
                }
            }
        });
        
        mBinding.rbShell.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                otherRadioSet(2);
                
                // Checks run in order: storage access, Shizuku installed, its version name equal
                // to exactly the one string below, binder reachable, then Shizuku permission; the
                // first failure unchecks the button with its own warning.
                if (UltraFile.hasAllFilePermission() || UltraFile.hasStoragePermission()) {
                    if (AppUtils.isAppInstalled(this, "moe.shizuku.privileged.api")) {
                        if (AppUtils.getVersionName(this, "moe.shizuku.privileged.api")
                            .equals("13.5.4.r1049.0e53409")) {
                            if (UltraFile.pingShizukuBinder()) {
                                // Shizuku 可用
                                if (UltraFile.hasShizukuPermission()) {
                                    mBinding.btDefine.setEnabled(true);
                                } else {
                                    // On grant the callback re-checks this button, which reruns
                                    // the whole chain and then finds the permission held;
                                    // meanwhile the button is unchecked so confirm stays disabled
                                    // until then.
                                    UltraFile.registerShizukuPermission(result -> {
                                        if (result) {
                                            mBinding.rbShell.setChecked(true);
                                        }
                                    });
                                    UltraFile.requestShizukuPermission();
                                    showWarn("未授权 “Shizuku 权限” ");
                                    compoundButton.setChecked(false);
                                }
                            } else {
                                // When the binder does not answer, the Shizuku app is launched so
                                // the user can start it, and the option is left unchecked.
                                startActivity(getPackageManager().getLaunchIntentForPackage("moe.shizuku.privileged.api"));
                                showWarn("Shizuku 未运行");
                                compoundButton.setChecked(false);
                            }
                        } else {
                            showWarn("请右上角下载最新版本Shizuku，否则可能闪退");
                            compoundButton.setChecked(false);
                        }
                        
                    } else {
                        showWarn("未安装Shizuku,请前往右上角下载Shizuku");
                        compoundButton.setChecked(false);
                    }
                } else {
                    compoundButton.setChecked(false);
                    showWarn("未授权 “所有文件读写权限” ");
                }
                
                
            }
        });
        
        
        mBinding.rbRoot.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                otherRadioSet(3);
                if (UltraFile.hasAllFilePermission() || UltraFile.hasStoragePermission()) {
                    // Root permission is requested with no result callback here, so after granting
                    // the user must select the option again to enable confirm.
                    if (UltraFile.hasRootPermission()) {
                        mBinding.btDefine.setEnabled(true);
                    } else {
                        UltraFile.requestRootPermission();
                        showWarn("未授权 “Root 权限” ");
                        compoundButton.setChecked(false);
                    }
                } else {
                    compoundButton.setChecked(false);
                    showWarn("未授权 “所有文件读写权限” ");
                }
            }
        });
        
        // Tapping a row checks its radio button, so it runs the same permission checks as tapping
        // the button itself.
        mBinding.linFile.setOnClickListener(view -> mBinding.rbFile.setChecked(true));
        mBinding.linDocument.setOnClickListener(view -> mBinding.rbDocument.setChecked(true));
        mBinding.linShell.setOnClickListener(view -> mBinding.rbShell.setChecked(true));
        mBinding.linRoot.setOnClickListener(view -> mBinding.rbRoot.setChecked(true));
        
        // More menu offers the Shizuku download page in an external browser and the desktop ADB
        // tool page through JumpUtils.
        mBinding.ivMore.setOnClickListener((view) -> {
            final PopupMenu popupMenu = new PopupMenu(this, view);
            final Menu menu = popupMenu.getMenu();
            
            menu.add("Shizuku下载")
                .setOnMenuItemClickListener(menuItem -> {
                    toOutBrowser("https://files.example/shizuku");
                    return true;
                });
            menu.add("电脑ADB工具")
                .setOnMenuItemClickListener(menuItem -> {
                    JumpUtils.toJump(99, "https://files.example/adb-tool", this);
                    return true;
                });
            
            popupMenu.show();
        });
    }
    
    /**
     * The launchers are created in field initializers so they are registered before the activity
     * starts, as the Activity Result API requires; on a grant this one switches the permission
     * icon to the granted drawable.
     */
    private final ActivityResultLauncher<Intent> inAllFile = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        UltraFile.AllFileCallback(new UltraFile.isBoolean() {
            @Override
            public void Boolean(boolean isBoolean) {
                if (isBoolean) {
                    mBinding.ivMustPermission.setImageDrawable(ResourcesCompat.getDrawable(
                        getResources(),
                        R.drawable.ic_sure, null));
                    mBinding.ivMustPermission.setOnClickListener(null);
                }
            }
        }));
    
    /**
     * Uses the RequestMultiplePermissions contract, so requestStoragePermission launches it with a
     * permission array; a grant updates the same icon as the all-files launcher.
     */
    private final ActivityResultLauncher<String[]> inStorage = registerForActivityResult(
        new ActivityResultContracts.RequestMultiplePermissions(),
        UltraFile.StorageCallback(new UltraFile.isBoolean() {
            @Override
            public void Boolean(boolean isBoolean) {
                if (isBoolean) {
                    mBinding.ivMustPermission.setImageDrawable(ResourcesCompat.getDrawable(
                        getResources(),
                        R.drawable.ic_sure, null));
                    mBinding.ivMustPermission.setOnClickListener(null);
                }
            }
        }));
    
    /**
     * On success it re-checks rbDocument, whose listener then finds the document permission and
     * enables confirm.
     */
    private final ActivityResultLauncher<Intent> inDocument = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        UltraFile.DocCallback(new UltraFile.isBoolean() {
            @Override
            public void Boolean(boolean isBoolean) {
                if (isBoolean) {
                    mBinding.rbDocument.setChecked(true);
                }
            }
        }));
    
    
    /**
     * Index order is File 0, Document 1, Shell 2, Root 3, matching the values the listeners pass;
     * for example otherRadioSet(2) unchecks File, Document and Root, then confirm is disabled
     * until the new choice passes its checks.
     */
    private void otherRadioSet(int selectedIndex) {
        RadioButton[] radioButtons = new RadioButton[]{mBinding.rbFile,
            mBinding.rbDocument,
            mBinding.rbShell,
            mBinding.rbRoot};
        for (int i = 0; i < radioButtons.length; i++) {
            if (i != selectedIndex) {
                radioButtons[i].setChecked(false);
            }
        }
        mBinding.btDefine.setEnabled(false);
    }
    
    /**
     * Opened only on API 30 or later when all-files access is missing; its button launches the
     * system request through inAllFile.
     */
    private void allFileDialog() {
        final ShowDialogAlert dialog = new ShowDialogAlert(this);
        dialog.setTitle("授权权限");
        dialog.setMessage("请授权 “" + "GameTools" + "” 的 “" + "所有文件访问权限" + "” 点击前往跳转授权");
        dialog.setDefineButton("前往", v -> {
            UltraFile.requestAllFilePermission(inAllFile);
            dialog.dismiss();
        });
        dialog.setCancelButton("取消", v -> dialog.dismiss());
        dialog.show();
    }
    
    
    /**
     * Opened only below API 30 when storage permission is missing; its button requests it through
     * inStorage.
     */
    private void storageDialog() {
        final ShowDialogAlert dialog = new ShowDialogAlert(this);
        dialog.setTitle("授权权限");
        dialog.setMessage("请允许“" + "GameTools" + "”访问设备上的照片、视频、音频、文件，点击前往授权");
        dialog.setDefineButton("前往", v -> {
            UltraFile.requestStoragePermission(inStorage);
            dialog.dismiss();
        });
        dialog.setCancelButton("取消", v -> dialog.dismiss());
        dialog.show();
    }
    
    /**
     * Passes mPackageName so the document permission is requested for the same package the
     * document option checks.
     */
    private void documentDialog() {
        final ShowDialogAlert dialog = new ShowDialogAlert(this);
        dialog.setTitle("授权权限");
        dialog.setMessage("请前往授权Android/data权限");
        dialog.setDefineButton("前往", v -> {
            UltraFile.requestDocPermission(inDocument, mPackageName);
            dialog.dismiss();
        });
        dialog.setCancelButton("取消", v -> dialog.dismiss());
        dialog.show();
    }
    
    
}
