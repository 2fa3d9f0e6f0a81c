package com.zendalia.ssp.base.utils;

import java.util.Map;

/** Seals the parameters of a request to the module server, and opens its answer. */
public interface FormatData {

    void encodeParms(Map<String, Object> parms, String key, String tokenId) throws Exception;

    String decodeOuput(String result, String key, String tokenId) throws InterceptorClientException;
}
