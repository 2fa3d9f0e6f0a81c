/*
 * Screen hosting the large-file list. It inflates the shared expandable-list layout into the base
 * activity's root and adds LargeFileFragment on first creation. It shows the current selection as
 * a subtitle by observing LargeFileViewModel.selectContent.
 */
package com.talletia.storagecleanup.largefile;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.ViewModelProvider;

import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.resources.base.BaseActivity;

public class LargeFileActivity extends BaseActivity {
    private LargeFileViewModel mViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_common_expand_list, mRootCoordinatorLy, true);
        // Added only when there is no saved state, because after recreation the fragment manager
        // restores the existing fragment and a second replace would be redundant.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_common_expand_list, new LargeFileFragment())
                    .commit();
        }
        // Must be obtained before initToolBar, which subscribes to its selectContent.
        mViewModel = new ViewModelProvider(this).get(LargeFileViewModel.class);
        // Subtitle starts empty until the ViewModel publishes a selection.
        updateSecondTitle("");
        initToolBar();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The Up arrow simply finishes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initToolBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        initTitleView(R.string.large_file);
        // Each new selectContent value rewrites the title view with that value as the second line.
        mViewModel.selectContent.observe(this, this::updateSecondTitle);
    }

    private void updateSecondTitle(String secondTitle) {
        updateTitleView(getString(R.string.large_file), secondTitle, true, true, true);
    }


}
