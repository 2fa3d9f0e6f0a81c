package com.talletia.sdk.cleanup.core.module.rules;

/**
 * 规则升级接口，授权服务器鉴权请求URL配置类；
 */
public class AuthenticateConfig {

    /**
     * Unknown type values never reach these constants directly; getUrlForRulesUpgrade maps
     * anything that is not LOCAL or UAT to the production URL.
     */
    private static final String PROD_URL_FOR_RULES_UPGRADE = "https://conf.rules-service.example/strategy/check/cleanup.rules";
    private static final String UAT_URL_FOR_RULES_UPGRADE = "https://conf.rules-service.example/strategy-interface-test/check/cleanup.rules";
    /**
     * 本地测试服务器地址
     */
    private static final String LOCAL_URL_FOR_RULES_UPGRADE = "http://127.0.0.1:8080/device/cleanup.rules";

    /**
     * 生产服务器
     */
    public static final int SERVER_TYPE_PROD = 0;
    /**
     * 本地服务器
     */
    public static final int SERVER_TYPE_LOCAL = 1;
    /**
     * 测试服务器
     */
    public static final int SERVER_TYPE_UAT = 2;

    /**
     * 根据服务器类别，得到对应的 url
     *
     * @param type 服务器类别
     * @return 服务器地址
     */
    public static String getUrlForRulesUpgrade(int type) {
        // Only LOCAL and UAT are matched, so PROD and any unrecognized value both fall through to
        // the production URL.
        if (type == SERVER_TYPE_LOCAL) {
            return LOCAL_URL_FOR_RULES_UPGRADE;
        } else if (type == SERVER_TYPE_UAT) {
            return UAT_URL_FOR_RULES_UPGRADE;
        } else {
            // runs and tests point the system property at a server on this machine
            return System.getProperty("rules.server.url", PROD_URL_FOR_RULES_UPGRADE);
        }
    }

    /**
     * The SDK's credentials for the rules server, kept by the native rules engine.
     */
    public static String getApiKey() {
        return ZteCleanupSdkLib.getApiKey();
    }

    public static String getApiSecret() {
        return ZteCleanupSdkLib.getApiSecret();
    }

    /**
     * 当 type 不是 SERVER_TYPE_LOCAL 时，准备从 OSS strategy 升级；否则从本地 strategy 升级
     *
     * @param type 服务器类型
     * @return true:OSS strategy，false:local strategy.
     */
    public static boolean isOssStrategy(int type) {
        // Matches getUrlForRulesUpgrade: UAT, PROD and unknown values all count as the OSS
        // strategy.
        return type != SERVER_TYPE_LOCAL;
    }

}
