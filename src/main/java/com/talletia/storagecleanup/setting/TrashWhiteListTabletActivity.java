/*
 * Tablet entry point that behaves exactly like TrashWhiteListActivity, adding nothing.
 */
package com.talletia.storagecleanup.setting;

import android.os.Bundle;

public class TrashWhiteListTabletActivity extends TrashWhiteListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
