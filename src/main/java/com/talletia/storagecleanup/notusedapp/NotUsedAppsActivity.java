/*
 * Hosts NotUsedAppsFragment in the shared expandable-list layout and keeps the toolbar subtitle in
 * step with the view model's selectContent text. Each time the screen starts without usage-stats
 * access, it shows a dialog that can send the user to settings or decline. A checkbox in that
 * dialog can stop future reminders. Returning from settings arrives in onActivityResult, which
 * closes the dialog and warns with a toast if access is still missing.
 */
package com.talletia.storagecleanup.notusedapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.talletia.sdk.cleanup.common.Zlog;
import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.provider.settings.GlobalSettings;
import com.talletia.storagecleanup.resources.base.BaseActivity;
import com.talletia.storagecleanup.utils.PermissionsUtil;

public class NotUsedAppsActivity extends BaseActivity {
    public static final String TAG = "NotUsedAppsActivity";
    private static final int REQUEST_CODE_PACKAGE_USAGE_STATS = 301;
    private NotUsedAppsViewModel mViewModel;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = getLayoutInflater();
        // Inflates the shared layout into the root container supplied by BaseActivity. The
        // fragment container id used below comes from this layout.
        inflater.inflate(R.layout.activity_common_expand_list, mRootCoordinatorLy, true);
        // Adds the fragment only on first creation. After recreation the fragment manager restores
        // the existing one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_common_expand_list, new NotUsedAppsFragment())
                    .commit();
        }
        // Scoped to this activity, so the same view model survives configuration changes and its
        // LiveData keeps feeding the subtitle.
        mViewModel = new ViewModelProvider(this).get(NotUsedAppsViewModel.class);
        // Starts with an empty subtitle until selectContent emits a value.
        updateSecondTitle("");
        initToolBar();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * getSupportActionBar is used without a null check, so the theme must supply an action bar.
     */
    private void initToolBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        initTitleView(R.string.unusual_app);
        // Each new selectContent value replaces the subtitle while this activity is at least
        // started.
        mViewModel.selectContent.observe(this, this::updateSecondTitle);
    }

    private void updateSecondTitle(String content) {
        updateTitleView(getString(R.string.unusual_app), content, true, true, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs when the user comes back from the settings screen, so the permission
        // check repeats on every return.
        if (!PermissionsUtil.hasPackageUsagePermission(this)) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog, null);
            TextView message = view.findViewById(R.id.message);
            CheckBox checkBox = view.findViewById(R.id.checkbox);
            message.setText(R.string.unusual_app_permission_dialog_content);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.unusual_app_permission_dialog_title)
                    .setView(view)
                    .setPositiveButton(R.string.unusual_app_permission_request_to_settings,
                    (dialogInterface, i) -> {
                        // Both buttons persist the "don't remind" choice when the box is ticked,
                        // so neither button brings the dialog back on later starts.
                        if (checkBox != null && checkBox.isChecked()) {
                            GlobalSettings.getInstance().setNeedMindRequestPackageUsageStatsPermission(false);
                        }
                        // Opens the system usage-access settings with request code 301. The
                        // outcome is checked in onActivityResult.
                        PermissionsUtil.requestPackageUsageStats(this, REQUEST_CODE_PACKAGE_USAGE_STATS);
                    }).setNegativeButton(R.string.unusual_app_permission_not_allowed,
                    ((dialogInterface, i) -> {
                        if (checkBox != null && checkBox.isChecked()) {
                            GlobalSettings.getInstance().setNeedMindRequestPackageUsageStatsPermission(false);
                        }
                        Toast.makeText(this, R.string.permissions_not_granted, Toast.LENGTH_LONG).show();
                    }));
            // The builder is prepared on every start without access, but the dialog appears only
            // while reminders are still enabled.
            if (GlobalSettings.getInstance().needMindRequestPackageUsageStatsPermission()) {
                // Closes a dialog left from an earlier start so that two never stack.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = builder.show();
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawableResource(R.drawable.pad_dialog_bg);
                    window.setElevation(0.0f);
                    window.setDimAmount(0.3f);
                    // The same dimension sets the dialog's width. The height wraps its content.
                    int widthAndHeight = getResources().getDimensionPixelOffset(R.dimen.pad_common_dialog_width);
                    window.setLayout(widthAndHeight, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Zlog.i(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        // Closes any open permission dialog before the result is checked.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (REQUEST_CODE_PACKAGE_USAGE_STATS == requestCode) {
            if (!PermissionsUtil.hasPackageUsagePermission(this)) {
                //未授予权限
                Toast.makeText(this, R.string.permissions_not_granted, Toast.LENGTH_LONG).show();
            }
        }
    }
}
