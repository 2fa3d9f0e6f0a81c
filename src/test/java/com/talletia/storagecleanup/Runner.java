package com.talletia.storagecleanup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.talletia.storagecleanup.mainui.StorageCleanMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.ShadowStorageStatsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import adserver.AdServer;
import mediastore.MediaStoreProvider;
import rulesserver.RulesServer;

/**
 * The host: starts the app under Robolectric and walks the steps given in -Drunner.args, separated
 * by ';'. A step "put:FILE" or "put:FILE>DIR/NAME" copies a file onto the emulated storage
 * (default Download/NAME) before the start, "back" leaves the top screen, and any other step taps
 * the view or menu item showing that text. After the start and each step it prints the screen's
 * texts and writes its PNG under target/runner/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xxhdpi", shadows = {Runner.UidStorageStats.class, Runner.DataVolume.class})
public class Runner {
    /**
     * The host's per-uid app sizes (Robolectric answers per package only).
     */
    @Implements(StorageStatsManager.class)
    public static class UidStorageStats extends ShadowStorageStatsManager {
        @Implementation
        protected StorageStats queryStatsForUid(UUID uuid, int uid) throws Exception {
            String pkg = RuntimeEnvironment.getApplication().getPackageManager().getNameForUid(uid);
            return queryStatsForPackage(uuid, pkg, Process.myUserHandle());
        }
    }

    /**
     * The app's files lie on the default volume (the hidden call asks the storage service).
     */
    @Implements(StorageManager.class)
    public static class DataVolume extends ShadowStorageManager {
        @Implementation
        protected UUID getUuidForPath(File path) {
            return StorageManager.UUID_DEFAULT;
        }
    }

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final File out = new File("target/runner");
    private int shot;

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The device: its UI thread is "main" (the ad SDK counts impressions there), the stand-in servers.
        Thread.currentThread().setName("main");
        AdServer adServer = AdServer.start();
        RulesServer rulesServer = RulesServer.start(new File("src/main/assets/A10000.dat"));
        String[] steps = System.getProperty("runner.args", "").split(";");
        for (String step : steps) {
            if (step.trim().startsWith("put:")) {
                put(step.trim().substring(4));
            }
        }
        // The device: its data partition (the host's disk), the granted permissions, usage access and
        // the MediaStore (stand-in).
        File disk = new File(".").getAbsoluteFile();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (disk.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        out.mkdirs();

        screens.push(Robolectric.buildActivity(StorageCleanMainActivity.class).setup());
        show("start");
        for (String step : steps) {
            step = step.trim();
            if (step.isEmpty() || step.startsWith("put:")) {
                continue;
            }
            if (step.equals("back")) {
                screens.peek().get().finish();
            } else if (!tap(step)) {
                System.out.println("[runner] no view or menu item shows \"" + step + "\"");
            }
            settle(40);
            follow();
            show(step);
        }
        while (!screens.isEmpty()) {
            screens.pop().pause().stop().destroy();
        }
        adServer.stop();
        rulesServer.stop();
    }

    private void put(String arg) throws Exception {
        String[] parts = arg.split(">", 2);
        File from = new File(parts[0]);
        File to = new File(Environment.getExternalStorageDirectory(), parts.length > 1 ? parts[1] : "Download/" + from.getName());
        to.getParentFile().mkdirs();
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        System.out.println("[runner] put " + from + " at " + to);
    }

    /**
     * Lets the app's background work (scans, loads) go on and runs the main looper after it, for the
     * given rounds of 100 ms.
     */
    public static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Settles until the condition holds, and fails if it doesn't within 600 rounds (a slow machine's
     * background work, such as the similar-photo grouping, takes its time).
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            settle(1);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Starts the activity the last tap asked for, or drops the top screen once it has finished.
     */
    private void follow() throws InterruptedException {
        Activity top = screens.peek().get();
        if (top.isFinishing()) {
            screens.pop().pause().stop().destroy();
            if (!screens.isEmpty()) {
                screens.peek().restart().start().resume();
            }
        }
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                System.out.println("[runner] started outside the app: " + intent);
                continue;
            }
            try {
                Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
                if (!screens.isEmpty()) {
                    screens.peek().pause().stop();
                }
                screens.push(Robolectric.buildActivity(cls, intent).setup());
            } catch (ClassNotFoundException e) {
                System.out.println("[runner] no such activity: " + component);
            }
        }
        if (!screens.isEmpty()) {
            settle(40);
        }
    }

    private boolean tap(String text) {
        Activity activity = screens.peek().get();
        View view = find(activity.getWindow().getDecorView(), text);
        if (view != null) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            float x = at[0] + view.getWidth() / 2f;
            float y = at[1] + view.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            View root = activity.getWindow().getDecorView();
            root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
            return true;
        }
        Menu menu = optionsMenu(activity);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && text.contentEquals(item.getTitle())) {
                return activity.onOptionsItemSelected(item);
            }
        }
        return false;
    }

    private static Menu optionsMenu(Activity activity) {
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /**
     * The shown view that shows the text, or null.
     */
    public static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void texts(View view, StringBuilder into) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    private void show(String step) throws Exception {
        Activity activity = screens.peek().get();
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        texts(root, text);
        Menu menu = optionsMenu(activity);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                text.append("  [menu] ").append(menu.getItem(i).getTitle()).append('\n');
            }
        }
        File png = new File(out, String.format("%02d-%s.png", shot++, activity.getClass().getSimpleName()));
        png(activity, png);
        System.out.println("[runner] after \"" + step + "\": " + activity.getClass().getSimpleName() + " (" + png + ")\n" + text);
    }

    /**
     * Writes a PNG of the activity's window to the file.
     */
    public static void png(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
