/*
 * Answers which operator or region a build is customized for, using two sources. One is an
 * operator name string, read once through LocalFeature when the class initializes. The other is
 * the per-flag booleans from LocalPlatformConfig.Item. isMexicoProject combines both sources,
 * while isClaroProject uses only platform flags.
 */
package com.talletia.storagecleanup.utils;

import android.text.TextUtils;

public class OperatorConfig {
    private static final String FEATURE_OPERATOR_NAME = "ZTE_OPERATOR_NAME";
    /**
     * Read once when the class initializes. If the feature lookup fails, the empty default makes
     * every name comparison false.
     */
    private static final String OPERATOR = LocalFeature.get(FEATURE_OPERATOR_NAME, "");
    private static final String OPERATOR_DEFAULT = "DEFAULT";
    private static final String OPERATOR_TF = "TF";
    private static final String OPERATOR_VZW = "VZW";
    private static final String OPERATOR_USCC = "USCC";
    private static final String OPERATOR_CRICKET = "CRICKET";
    private static final String OPERATOR_SPRINT = "SPRINT";
    private static final String OPERATOR_TMOBILE = "TMOBILE";
    private static final String OPERATOR_ATT = "ATT";
    private static final String OPERATOR_BELL = "BELL";
    public static final String OPERATOR_SHAW = "Shaw";
    public static final String OPERATOR_FREEDOM = "FreedomMobile";
    private static final String MEXICO_ATT = "MexicoATT";
    private static final String MX_TELMEX = "MXTEL";

    private static final String CHILE_CLARO = "ChileClaro";
    public static final String CHILE_ENTEL = "ChileEntel";
    private static final String MOVISTAR = "Movistar";
    private static final String ENTEL = "Entel";

    private static final String SKT = "SKT";
    private static final String KT = "KT";
    private static final String OPERATOR_B2C = "B2C";

    private static final String PERU_CLARO = "CLARO";
    private static final String PERU_MOVISTAR = "PE_MOVISTAR";
    private static final String PERU_ENTEL = "PE_ENTEL";
    private static final String SMARTRON = "SMARTRON";

    private static final String DOMINICAN_CLARO = "DominicanClaro";
    private static final String VE_VTELCA = "Vtelca";

    private static final String COLUMBIA = "Columbia";
    private static final String VODAFONE = "vodafone";
    private static final String TELSTRA = "TELSTRA";
    private static final String SOFT_BANK = "SoftBank";
    private static final String KT_OTA_USIM_PROVISIONIN = "*147359*682*";
    private static final String SKT_OTA_USIM_PROVISIONIN = "#758353266#646#";

    /**
     * An empty operator never matches, even when the argument is also empty.
     */
    private static boolean isOperatorFor(String operator) {
        return !TextUtils.isEmpty(OPERATOR) && OPERATOR.equals(operator);
    }

    private static String getOperatorName() {
        return OPERATOR;
    }

    /**
     * Compares the feature string rather than a platform flag, unlike isMxtel.
     */
    public static boolean isMexicoTelmex() {
        return MX_TELMEX.equals(getOperatorName());
    }

    /**
     * Each of these delegates to the cached flag of the constant with the same name, which may run
     * reflection on its first call.
     */
    public static boolean isMexicoATT() {
        return LocalPlatformConfig.Item.isCustomizeForMXATT.value();
    }
    public static boolean isMxtel() {
        return LocalPlatformConfig.Item.isCustomizeForMXTEL.value();
    }
    public static boolean isCustomizeForMXMVS(){
        return LocalPlatformConfig.Item.isCustomizeForMXMVS.value();
    }
    public static boolean isCustomizeForMXALTAN(){
        return LocalPlatformConfig.Item.isCustomizeForMXALTAN.value();
    }
    public static boolean isCustomizeForMXGEN(){
        return LocalPlatformConfig.Item.isCustomizeForMXGEN.value();
    }

    /**
     * True when the feature string matches or any of five platform flags is set. Evaluation stops
     * at the first true, so later flags may stay unresolved.
     */
    public static boolean isMexicoProject() {
        return isMexicoTelmex() || isMxtel()
                || isMexicoATT()|| isCustomizeForMXGEN()
                || isCustomizeForMXALTAN() || isCustomizeForMXMVS();
    }
    /**
     * True if any of the fifteen listed platform flags is set. The short-circuit chain resolves
     * later flags only while the earlier ones are false.
     */
    public static boolean isClaroProject() {
        return LocalPlatformConfig.Item.isCustomizeForARCLA.value()
                || LocalPlatformConfig.Item.isCustomizeForBRCLA.value()
                || LocalPlatformConfig.Item.isCustomizeForCLCLA.value()
                || LocalPlatformConfig.Item.isCustomizeForDOCLA.value()
                || LocalPlatformConfig.Item.isCustomizeForGTCLA.value()
                || LocalPlatformConfig.Item.isCustomizeForPECLA.value()
                || LocalPlatformConfig.Item.isCustomizeForHNCLA.value()
                || LocalPlatformConfig.Item.isCustomizeForNICLA.value()
                || LocalPlatformConfig.Item.isCustomizeForPACLA.value()
                || LocalPlatformConfig.Item.isCustomizeForPYCLA.value()
                || LocalPlatformConfig.Item.isCustomizeForSVCLA.value()
                || LocalPlatformConfig.Item.isCustomizeForCOCLA.value()
                || LocalPlatformConfig.Item.isCustomizeForUYCLA.value()
                || LocalPlatformConfig.Item.isCustomizeForECCLA.value()
                || LocalPlatformConfig.Item.isCustomizeForCRCLA.value();
    }
}
