/*
 * Runs both rules upgrade calls against a local rules server that serves a copy of the shipped
 * rules raised from version 1 to version 2. A good file is loaded once, and a second call finds
 * nothing newer. A file changed after the server announced its md5, or one served with another
 * secret, leaves version 1 in place. The helpers turn each listener reply into a short string
 * through a CompletableFuture. The After method stops the server and deletes the upgraded copy
 * from the files folder, so the next test starts from the shipped rules.
 */
package com.talletia.sdk.cleanup.core.module.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.talletia.sdk.cleanup.TestHost;
import com.talletia.sdk.cleanup.common.SdkConfig;
import com.talletia.sdk.cleanup.core.framework.StorageManagerRepo;
import com.talletia.sdk.heartyservice.dataupgrade.UpgradeSdkController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import rulesserver.RulesServer;

/**
 * Both upgrade calls against the stand-in rules server, which holds a rules file of version 2
 * (the shipped one is version 1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RulesUpgradeTest {
    /**
     * Set by each test before its first upgrade, so that the After method can stop it.
     */
    private RulesServer mServer;

    @After
    public void stopServerAndDropTheRulesCopy() {
        mServer.stop();
        // the SDK keeps the first test's context, so the next test would find the upgraded copy
        RulesManager rules = StorageManagerRepo.getInstance().getManager(RulesManager.class);
        // The copy's path is SdkConfig's rules file path, taken under the files folder of the
        // context the SDK kept.
        new File(rules.getContext().getFilesDir(), SdkConfig.get().getAssetsOfRulesFilePath()).delete();
    }

    @Test
    public void upgradeRuleLoadsANewerRulesFileOnce() throws Exception {
        RulesManager rules = startSdk();
        mServer = RulesServer.start(newerRulesFile());

        // The first call reports result 0 with version 2 and name 2.0.0; the repeat reports result
        // 1 with the same version, since nothing newer is served.
        assertEquals("0 2 2.0.0", upgrade(rules));
        assertEquals("2.0.0", rules.getVersionName());
        assertEquals("1 2 2.0.0", upgrade(rules));
    }

    @Test
    public void upgradeRule2LoadsANewerRulesFileOnce() throws Exception {
        RulesManager rules = startSdk();
        mServer = RulesServer.start(newerRulesFile());

        // upgradeRule2 reports one result, a success with new version code 2; the repeat reports
        // false with a null version code.
        assertEquals("[true 2]", upgrade2(rules));
        assertEquals("2.0.0", rules.getVersionName());
        assertEquals("[false null]", upgrade2(rules));
    }

    @Test
    public void aFileWithAnotherMd5OrAWrongSignLeavesTheOldRules() throws Exception {
        RulesManager rules = startSdk();
        File newer = newerRulesFile();
        mServer = RulesServer.start(newer);
        // changed after the server announced its md5
        Files.write(newer.toPath(), "\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        // upgradeRule reports -1 and keeps version 1 and name 1.0.0; upgradeRule2 reports a single
        // result, false with a null version.
        assertEquals("-1 1 1.0.0", upgrade(rules));
        assertEquals("[false null]", upgrade2(rules));
        mServer.stop();

        // Restarted on the changed file, the server now announces a matching md5, but it is given
        // another secret, which is the wrong-sign case.
        mServer = RulesServer.start(newer, RulesServer.API_KEY, "another-secret");
        // upgradeRule reports 1, as when nothing newer exists, and upgradeRule2 fails with
        // RESULT_FAILURE_NO_NEW_VERSION.
        assertEquals("1 1 1.0.0", upgrade(rules));
        assertEquals("failure " + UpgradeSdkController.RESULT_FAILURE_NO_NEW_VERSION, upgrade2(rules));
        assertEquals("1.0.0", rules.getVersionName());
    }

    /**
     * TestHost.startSdk initializes the SDK again, which reloads the rules, before the
     * RulesManager is taken.
     */
    private static RulesManager startSdk() throws InterruptedException {
        TestHost.startSdk();
        return StorageManagerRepo.getInstance().getManager(RulesManager.class);
    }

    /**
     * The shipped rules as version 2.
     */
    private static File newerRulesFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String text;
        // The text is read from the app's assets, the same rules the SDK ships with.
        try (InputStream in = context.getAssets().open("A10000.dat")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        File file = File.createTempFile("rules", ".dat");
        file.deleteOnExit();
        // Only the two setting lines change, so the rest of the rules stays as shipped; if the
        // text lacked those exact lines, the copy would stay at version 1.
        Files.write(file.toPath(), text.replace("setting versionCode 1", "setting versionCode 2")
                .replace("setting versionName 1.0.0", "setting versionName 2.0.0")
                .getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * "result version name" as upgradeRule reports them.
     */
    private static String upgrade(RulesManager rules) throws Exception {
        CompletableFuture<String> reply = new CompletableFuture<>();
        // The call must return true before the test waits; if no reply arrives within 60 seconds,
        // get throws TimeoutException.
        assertTrue(rules.upgradeRule((result, message, version, name) -> reply.complete(result + " " + version + " " + name), 0));
        return reply.get(60, TimeUnit.SECONDS);
    }

    /**
     * "[success newVersionCode, ...]" or "failure code" as upgradeRule2 reports them.
     */
    private static String upgrade2(RulesManager rules) throws Exception {
        CompletableFuture<String> reply = new CompletableFuture<>();
        assertTrue(rules.upgradeRule2(new ICleanupSdkUpgradeListener() {
            @Override
            public void onSuccess(ArrayList<UpgradeResult> result) {
                List<String> results = new ArrayList<>();
                for (UpgradeResult r : result) {
                    // Each result adds "success newVersionCode", so one successful result prints
                    // as "[true 2]".
                    results.add(r.success + " " + r.newVersionCode);
                }
                reply.complete(results.toString());
            }

            @Override
            public void onFailure(int resultCode, String msg) {
                // Only the code is kept; the message is dropped from the string the asserts
                // compare.
                reply.complete("failure " + resultCode);
            }

            @Override
            public void onProgressChanged(int percentage) {
            }
        }, 0));
        return reply.get(60, TimeUnit.SECONDS);
    }
}
