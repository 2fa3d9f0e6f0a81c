package com.talletia.storagecleanup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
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
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.CompoundButton;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import adserver.AdServer;
import mediastore.MediaStoreProvider;
import rulesserver.RulesServer;

/**
 * The host: starts the app under Robolectric and walks the steps given in -Drunner.args, separated
 * by ';'. A step "put:FILE" or "put:FILE>DIR/NAME" copies a file onto the emulated storage
 * (default Download/NAME) before the start, "app:PACKAGE,LABEL,DAYS,BYTES" installs an app last
 * used DAYS days ago before the start, "back" leaves the top screen, "rotate" recreates it,
 * "at:X,Y" taps that point of the top window, and any other step taps the view (a dialog's first)
 * or menu item showing that text. After the start and each step it prints the screen's texts, its
 * dialogs' after them, and writes its PNG under target/runner/.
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
            } else if (step.trim().startsWith("app:")) {
                String[] given = step.trim().substring(4).split(",");
                install(given[0], given[1], TimeUnit.DAYS.toMillis(Long.parseLong(given[2])), Long.parseLong(given[3]),
                        System.currentTimeMillis());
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
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        // The app reads the mode from the op's entry, which the system keeps once the op is noted.
        appOps.noteOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The native graphics look their NIO classes up on the thread of their first call, which a
        // background thread's class loader fails (aborting the JVM): the main thread makes it.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        out.mkdirs();

        screens.push(Robolectric.buildActivity(StorageCleanMainActivity.class).setup());
        show("start");
        for (String step : steps) {
            step = step.trim();
            if (step.isEmpty() || step.startsWith("put:") || step.startsWith("app:")) {
                continue;
            }
            int toasts = ShadowToast.shownToastCount();
            if (step.equals("back")) {
                screens.peek().get().finish();
            } else if (step.equals("rotate")) {
                screens.peek().recreate();
            } else if (step.startsWith("at:")) {
                String[] at = step.substring(3).split(",");
                View window = windows(screens.peek().get()).get(0);
                int[] origin = new int[2];
                window.getLocationOnScreen(origin);
                touch(window, Float.parseFloat(at[0]) - origin[0], Float.parseFloat(at[1]) - origin[1]);
            } else if (!tap(step)) {
                System.out.println("[runner] no view or menu item shows \"" + step + "\"");
            }
            settle(40);
            follow();
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("[runner] toast: " + ShadowToast.getTextOfLatestToast());
            }
            if (screens.isEmpty()) {
                System.out.println("[runner] after \"" + step + "\": the app has no screen left");
                break;
            }
            show(step);
        }
        while (!screens.isEmpty()) {
            screens.pop().pause().stop().destroy();
        }
        adServer.stop();
        rulesServer.stop();
    }

    /**
     * Installs a third-party app, last used the given time before now, whose code takes the given
     * bytes.
     */
    public static void install(String pkg, String label, long idle, long size, long now) {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.uid = 10_000 + Math.abs(pkg.hashCode() % 1000);
        info.lastUpdateTime = now - TimeUnit.DAYS.toMillis(400);
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).setNameForUid(info.applicationInfo.uid, pkg);
        ShadowUsageStatsManager usage = shadowOf(context.getSystemService(UsageStatsManager.class));
        usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(now - idle - TimeUnit.DAYS.toMillis(1)).setLastTimeStamp(now - idle)
                .setLastTimeUsed(now - idle).build());
        StorageStats stats = ReflectionHelpers.callConstructor(StorageStats.class);
        ReflectionHelpers.setField(stats, "codeBytes", size);
        shadowOf(context.getSystemService(StorageStatsManager.class))
                .addStorageStats(StorageManager.UUID_DEFAULT, pkg, Process.myUserHandle(), stats);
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
                System.out.println("[runner] started outside the app: " + intent.getAction() + " " + intent.getDataString());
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
        for (View window : windows(activity)) {
            View view = tappable(window, text);
            if (view != null) {
                int[] at = new int[2];
                view.getLocationInWindow(at);
                touch(window, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
                return true;
            }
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

    /**
     * The first shown view that shows the text and takes clicks (itself or a parent), or else the
     * first that shows it: a dialog's button before its title.
     */
    private static View tappable(View window, String text) {
        ArrayList<View> found = new ArrayList<>();
        window.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !view.isShown() || !text.contentEquals(((TextView) view).getText()));
        for (View view : found) {
            for (View up = view; up != null; up = up.getParent() instanceof View ? (View) up.getParent() : null) {
                if (up.isClickable()) {
                    return view;
                }
            }
        }
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * A finger's tap at the window's point x, y.
     */
    private static void touch(View window, float x, float y) {
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The shown windows of the screen, its dialogs and pop-ups first, its own last.
     */
    private static List<View> windows(Activity activity) {
        List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
        List<View> windows = new ArrayList<>();
        for (View window : all.subList(all.indexOf(activity.getWindow().getDecorView()), all.size())) {
            if (window.isShown()) {
                windows.add(0, window);
            }
        }
        return windows;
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
        if (view instanceof CompoundButton) {
            into.append("  ").append(((CompoundButton) view).isChecked() ? "[x]" : "[ ]").append('\n');
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof WebView) {
            into.append("  [page] ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    private void show(String step) throws Exception {
        Activity activity = screens.peek().get();
        List<View> windows = windows(activity);
        StringBuilder text = new StringBuilder();
        for (int i = windows.size() - 1; i >= 0; i--) {
            texts(windows.get(i), text);
        }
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
     * Writes a PNG of the activity's window, with its dialogs and pop-ups over it, to the file.
     */
    public static void png(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<View> windows = windows(activity);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = windows.size() - 1; i >= 0; i--) {
            View window = windows.get(i);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor((int) (params.dimAmount * 255) << 24);
            }
            int[] origin = new int[2];
            window.getLocationOnScreen(origin);
            canvas.save();
            canvas.translate(origin[0], origin[1]);
            window.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
