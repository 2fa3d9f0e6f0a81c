package com.zendalia.ssp.base;

/**
 * The SSP endpoints, as String.format templates on one base URL. The base comes from the system
 * property "ssp.server" (runs and tests point it at a server on this machine). Each template
 * already holds a '?', since ParameterInfoProducer's common parameters begin with '&'.
 * The getmKeyUtil* getters give pieces of the AES keys (see KeyUtil): placeholders here.
 */
public class HttpUrlSetting {

    private static final String SERVER_PROPERTY = "ssp.server";
    private static final String DEFAULT_SERVER = "http://localhost:8080";

    private static String getServer() {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    /** One argument: the encrypted request. */
    public static String getRequestAdUrl() {
        return getServer() + "/ssp/ad?reqjson=%s";
    }

    /** Three arguments: the time (ms), the private key, the encrypted request. */
    public static String getAdConfigUrl() {
        return getServer() + "/ssp/config?timestamp=%d&key=%s&reqjson=%s";
    }

    /** One argument: the encrypted close report. */
    public static String getAdCloseSendUrl() {
        return getServer() + "/ssp/close?reqjson=%s";
    }

    public static String getRequestIpUrl() {
        return getServer() + "/ssp/ip?";
    }

    /** One argument: the name of the reporting SDK. */
    public static String getReportExceptionUrl() {
        return getServer() + "/ssp/exception?sn=%s";
    }

    public static String getReportErrorUrl() {
        return getServer() + "/ssp/error?";
    }

    public static String getmKeyUtilPrivateKeyArray2() {
        return "xxxxx";
    }

    public static String getmKeyUtilPrivateKeyArray4() {
        return "xxxxx";
    }

    public static String getmKeyUtilPrivateKeyArray6() {
        return "xxxxx";
    }

    public static String getmKeyUtilIvKeyArray2() {
        return "xxx";
    }

    public static String getmKeyUtilIvKeyArray4() {
        return "xxx";
    }

    public static String getmKeyUtilIvKeyArray6() {
        return "xx";
    }

    public static String getmKeyUtilPrivateWebKeyArray2() {
        return "xxx";
    }

    public static String getmKeyUtilPrivateWebKeyArray4() {
        return "xxx";
    }

    public static String getmKeyUtilPrivateWebKeyArray6() {
        return "xx";
    }

    public static String getmKeyUtilIvWebKeyArray2() {
        return "xxx";
    }

    public static String getmKeyUtilIvWebKeyArray4() {
        return "xxx";
    }

    public static String getmKeyUtilIvWebKeyArray6() {
        return "xx";
    }

    public static String getmKeyUtilPrivateRecommendKeyArray2() {
        return "xxx";
    }

    public static String getmKeyUtilPrivateRecommendKeyArray4() {
        return "xxx";
    }

    public static String getmKeyUtilPrivateRecommendKeyArray6() {
        return "xx";
    }

    public static String getmKeyUtilIvRecommendKeyArray2() {
        return "xxx";
    }

    public static String getmKeyUtilIvRecommendKeyArray4() {
        return "xxx";
    }

    public static String getmKeyUtilIvRecommendKeyArray6() {
        return "xx";
    }
}
