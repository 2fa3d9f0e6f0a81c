package ztecleanupsdk;

import android.app.ActivityThread;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;

import com.talletia.sdk.cleanup.core.module.rules.RulesManager;
import com.talletia.sdk.cleanup.core.module.rules.TrashInfo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the rules engine inside libztecleanupsdk.so, the cleanup SDK's native library,
 * which is not available. ztecleanupsdk.c binds ZteCleanupSdkLib's native methods and forwards
 * them here. The rules come from a plain text file (the asset A10000.dat, whose head tells the
 * format); paths are judged by their patterns. Besides the rules' own storage roots, the host's
 * external storage root (a temporary folder under Robolectric) counts as one.
 */
final class RulesEngine {
    private static final String EXT = "{EXT}";

    private static volatile Rules sRules;

    static int initWithAssets(AssetManager assets, String name) {
        try (InputStream in = assets.open(name)) {
            sRules = new Rules(in);
            return 1;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return 0;
        }
    }

    static int init(String path) {
        try (InputStream in = new FileInputStream(path)) {
            sRules = new Rules(in);
            return 1;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return 0;
        }
    }

    static int release() {
        sRules = null;
        return 1;
    }

    /**
     * True when the rules file at newPath has a higher versionCode than the one at oldPath.
     */
    static boolean isRuleVersionNewer(String newPath, String oldPath) {
        try (InputStream newer = new FileInputStream(newPath); InputStream older = new FileInputStream(oldPath)) {
            return new Rules(newer).versionCode() > new Rules(older).versionCode();
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    static boolean isAssetRuleVersionNewer(AssetManager assets, String assetName, String filePath) {
        try (InputStream newer = assets.open(assetName); InputStream older = new FileInputStream(filePath)) {
            return new Rules(newer).versionCode() > new Rules(older).versionCode();
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /**
     * type: 0 software cache (of pkg, or of any supported app when pkg is empty), 1 system trash,
     * 4 leftovers of an app that is not installed.
     */
    static TrashInfo judgeTrashFor(String path, int type, String pkg) {
        Rules rules = sRules;
        if (rules == null || path == null) {
            return null;
        }
        for (Rule rule : rules.rules) {
            Matcher matcher = rule.pattern.matcher(path);
            if (type == RulesManager.RULE_CLEANUP_SOFTWARE_CACHE && rule.kind.equals("app") && (pkg == null || pkg.isEmpty() || pkg.equals(rule.pkg))
                    && matcher.lookingAt()) {
                TrashInfo info = new TrashInfo(RulesManager.RULE_CLEANUP_SOFTWARE_CACHE, rule.name);
                info.setPackageName(rule.pkg);
                return info;
            }
            if (type == RulesManager.RULE_CLEANUP_SYSTEM && rule.kind.equals("system") && matcher.lookingAt()) {
                return new TrashInfo(RulesManager.RULE_CLEANUP_SYSTEM, rule.name);
            }
            if (type == RulesManager.RULE_CLEANUP_UNINSTALL_RETAIL && rule.kind.equals("leftover") && matcher.lookingAt() && !isInstalled(matcher.group(1))) {
                TrashInfo info = new TrashInfo(RulesManager.RULE_CLEANUP_UNINSTALL_RETAIL, rule.name);
                info.setPackageName(matcher.group(1));
                return info;
            }
        }
        return null;
    }

    /**
     * The category's patterns, their storage root written as the rules give it.
     */
    static String[] getSpacePatternsByCategory(String category) {
        Rules rules = sRules;
        List<String> patterns = new ArrayList<>();
        for (Rule rule : rules == null ? new ArrayList<Rule>() : rules.rules) {
            if (rule.kind.equals("space") && rule.name.equals(category)) {
                patterns.add(rule.source.replace(EXT, rules.settings.get(EXT)));
            }
        }
        return patterns.toArray(new String[0]);
    }

    static boolean judgeSpaceFile(String path, String category, String pkg) {
        Rules rules = sRules;
        if (rules == null || path == null) {
            return false;
        }
        for (Rule rule : rules.rules) {
            if (rule.kind.equals("space") && rule.name.equals(category) && rule.pattern.matcher(path).lookingAt()) {
                return true;
            }
        }
        return false;
    }

    /**
     * checkType 1: the supported apps' packages; 2: the folders below the storage root to check.
     */
    static String[] getSupportedListToCheck(int checkType) {
        Rules rules = sRules;
        Set<String> list = new LinkedHashSet<>();
        for (Rule rule : rules == null ? new ArrayList<Rule>() : rules.rules) {
            if (checkType == 1 && rule.kind.equals("app")) {
                list.add(rule.pkg);
            } else if (checkType == 2 && rule.kind.equals("dir")) {
                list.add(rule.source);
            }
        }
        return list.toArray(new String[0]);
    }

    /**
     * {EXT} answers the regular expression of every storage root the engine judges by.
     */
    static String getSettings(String key) {
        Rules rules = sRules;
        if (rules == null) {
            return null;
        }
        return EXT.equals(key) ? rules.ext : rules.settings.get(key);
    }

    private static boolean isInstalled(String pkg) {
        try {
            ActivityThread.currentApplication().getPackageManager().getApplicationInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static final class Rule {
        final String kind;
        /**
         * The TrashType or the space category.
         */
        final String name;
        final String pkg;
        final String source;
        final Pattern pattern;

        Rule(String kind, String name, String pkg, String source, String ext) {
            this.kind = kind;
            this.name = name;
            this.pkg = pkg;
            this.source = source;
            this.pattern = Pattern.compile(source.replace(EXT, ext));
        }
    }

    private static final class Rules {
        final Map<String, String> settings = new HashMap<>();
        final List<Rule> rules = new ArrayList<>();
        final String ext;

        Rules(InputStream in) throws IOException {
            List<String[]> lines = new ArrayList<>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split("\\s+");
                if (fields[0].equals("setting") && fields.length == 3) {
                    settings.put(fields[1], fields[2]);
                } else {
                    lines.add(fields);
                }
            }
            ext = "(?:" + settings.get(EXT) + "|"
                    + Pattern.quote(Environment.getExternalStorageDirectory().getAbsolutePath()) + ")";
            for (String[] fields : lines) {
                switch (fields[0]) {
                    case "app":
                        rules.add(new Rule(fields[0], fields[2], fields[1], fields[3], ext));
                        break;
                    case "system":
                    case "leftover":
                    case "space":
                        rules.add(new Rule(fields[0], fields[1], null, fields[2], ext));
                        break;
                    case "dir":
                        rules.add(new Rule(fields[0], null, null, fields[1], ext));
                        break;
                    default:
                        throw new IOException("unknown rule: " + String.join(" ", fields));
                }
            }
        }

        int versionCode() {
            return Integer.parseInt(settings.get("versionCode"));
        }
    }
}
