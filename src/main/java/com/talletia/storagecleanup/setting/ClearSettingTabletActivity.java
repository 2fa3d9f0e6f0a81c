/*
 * Tablet entry point that runs the same settings screen as ClearSettingActivity and adds nothing
 * of its own.
 */
package com.talletia.storagecleanup.setting;

import android.os.Bundle;

public class ClearSettingTabletActivity extends ClearSettingActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
