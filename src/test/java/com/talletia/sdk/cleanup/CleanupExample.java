/*
 * Drives the cleanup SDK from end to end for manual runs. It may first copy a folder tree onto the
 * emulated storage, then starts the SDK, scans one package for junk and prints each item and a
 * total. It then upgrades the rules through both upgrade calls, in turn on the same RulesManager,
 * against a local rules server, and prints the version before and after each. Each listener's
 * reply comes back through a CompletableFuture that the run blocks on for up to 60 seconds.
 */
package com.talletia.sdk.cleanup;

import android.app.Application;
import android.os.Environment;

import com.talletia.sdk.cleanup.core.framework.StorageManagerRepo;
import com.talletia.sdk.cleanup.core.module.clean.CleanupManager;
import com.talletia.sdk.cleanup.core.module.clean.TrashEntity;
import com.talletia.sdk.cleanup.core.module.rules.ICleanupSdkUpgradeListener;
import com.talletia.sdk.cleanup.core.module.rules.RulesManager;
import com.talletia.sdk.cleanup.core.module.rules.UpgradeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import rulesserver.RulesServer;

/**
 * An example caller of the cleanup SDK's calls that the app doesn't make (run with -Dtest=CleanupExample).
 * It copies the folder -Dexample.files onto the emulated storage (its tree below the storage root),
 * starts the SDK, scans the package -Dexample.package with CleanupManager.scanForApp and prints what it
 * found; then it upgrades the rules with RulesManager.upgradeRule and upgradeRule2 against the stand-in
 * rules server serving -Dexample.rules (by default the shipped rules, so nothing is newer).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CleanupExample {

    @Test
    public void run() throws Exception {
        String files = System.getProperty("example.files");
        // The root ends in a slash so that it can be cut from the printed paths, leaving them
        // relative to the storage.
        String root = Environment.getExternalStorageDirectory() + "/";
        if (files != null) {
            Path from = Paths.get(files);
            try (Stream<Path> tree = Files.walk(from)) {
                // Only regular files are copied and folders are made as their parents, so empty
                // source folders are not copied; the cast to Iterable lets the loop body throw
                // IOException.
                for (Path path : (Iterable<Path>) tree.filter(Files::isRegularFile)::iterator) {
                    // relativize keeps the tree below the source folder: from/Android/data/x/a.bin
                    // lands at root + Android/data/x/a.bin.
                    Path to = Paths.get(root, from.relativize(path).toString());
                    Files.createDirectories(to.getParent());
                    Files.copy(path, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            System.out.println("[example] the files of " + files + " are on the emulated storage " + root);
        }
        // Starting after the copy means the files are already in place when the rules are loaded
        // and the scan runs.
        TestHost.startSdk();

        // Without -Dexample.package the scan targets the WECHAT_PKG constant.
        String pkg = System.getProperty("example.package", CleanupManager.WECHAT_PKG);
        TestHost.Scan scan = new TestHost.Scan();
        StorageManagerRepo.getInstance().getManager(CleanupManager.class).scanForApp(pkg, scan);
        // await fails the run unless the scan finished within 30 seconds; an error or a cancel
        // fails it too.
        scan.await();
        long total = 0;
        for (TrashEntity item : scan.found.values()) {
            // An item's rubbish key is a list of paths; they are joined and stripped of the root
            // so that each line shows storage-relative paths.
            System.out.printf("[example] %s  %s  %d bytes%n", String.join(", ", item.getRubbishKey()).replace(root, ""),
                    item.getDescription(), item.getFileSize());
            total += item.getFileSize();
        }
        System.out.println(scan.found.isEmpty() ? "[example] " + pkg + ": nothing to clean"
                : "[example] " + pkg + ": " + scan.found.size() + " items, " + total + " bytes in all");

        RulesServer server = RulesServer.start(new File(System.getProperty("example.rules", "src/main/assets/A10000.dat")));
        RulesManager rules = StorageManagerRepo.getInstance().getManager(RulesManager.class);
        CompletableFuture<String> reply = new CompletableFuture<>();
        String before = version(rules);
        // The lambda only formats the four values it is given; a CompletableFuture completes once,
        // so any later call would be ignored.
        rules.upgradeRule((result, message, version, name) -> reply.complete("onResult(" + result + ", " + message + ", " + version + ", " + name + ")"), 0);
        // before is read ahead of the call and after once the reply has come, so comparing them
        // shows whether the loaded rules changed.
        upgraded("upgradeRule", before, rules, reply.get(60, TimeUnit.SECONDS));

        CompletableFuture<String> reply2 = new CompletableFuture<>();
        before = version(rules);
        rules.upgradeRule2(new ICleanupSdkUpgradeListener() {
            @Override
            public void onSuccess(ArrayList<UpgradeResult> result) {
                reply2.complete("onSuccess(" + result.size() + " result)");
            }

            @Override
            public void onFailure(int resultCode, String msg) {
                reply2.complete("onFailure(" + resultCode + ", " + msg + ")");
            }

            @Override
            public void onProgressChanged(int percentage) {
            }
        }, 0);
        upgraded("upgradeRule2", before, rules, reply2.get(60, TimeUnit.SECONDS));
        server.stop();
    }

    private static String version(RulesManager rules) {
        return rules.getVersionCode() + " (" + rules.getVersionName() + ")";
    }

    /**
     * Equal version strings before and after, for example "1 (1.0.0)" both times, print that the
     * rules stayed as they were.
     */
    private static void upgraded(String call, String before, RulesManager rules, String heard) {
        String after = version(rules);
        System.out.println("[example] " + call + ": rules " + before + " -> " + after + ", listener " + heard + ": "
                + (before.equals(after) ? "no newer rules, the rules stay as they were" : "upgraded"));
    }
}
