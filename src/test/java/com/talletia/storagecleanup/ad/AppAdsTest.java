package com.talletia.storagecleanup.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talletia.sdk.cleanup.TestHost;
import com.talletia.storagecleanup.R;
import com.talletia.storagecleanup.mainui.StorageCleanMainActivity;
import com.talletia.storagecleanup.trash.TrashCleanupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class AppAdsTest {

    @Test
    public void flow() throws Exception {
        System.setProperty("ump.consent", "obtained");
        AdServer server = AdServer.start();
        TestHost.file("Android/data/com.whatsapp/cache/media.bin", 3000);
        TestHost.startSdk();
        ActivityController<StorageCleanMainActivity> main = Robolectric.buildActivity(StorageCleanMainActivity.class).setup();
        settle(40);
        System.out.println("consent " + PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getAll());
        ViewGroup container = main.get().findViewById(R.id.ad_container);
        System.out.println("children " + container.getChildCount() + " ad=" + server.count("ad") + " imp=" + server.count("imp") + " dspimp=" + server.count("dspimp"));
        main.recreate();
        settle(40);
        container = main.get().findViewById(R.id.ad_container);
        StringBuilder sb = new StringBuilder();
        dump(container, sb);
        System.out.println("children " + container.getChildCount() + " " + sb + " ad=" + server.count("ad") + " imp=" + server.count("imp") + " dspimp=" + server.count("dspimp"));
        server.stop();
    }

    private static void dump(View view, StringBuilder sb) {
        sb.append(view.getClass().getSimpleName()).append(view.isShown() ? "+" : "-");
        if (view instanceof TextView) sb.append('"').append(((TextView) view).getText()).append('"');
        sb.append(' ');
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dump(((ViewGroup) view).getChildAt(i), sb);
    }

    private static void settle(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
