/*
 * An empty Android Service that refuses binding, since onBind returns null.
 */
package com.talletia.sdk.cleanup.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CleanupService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
