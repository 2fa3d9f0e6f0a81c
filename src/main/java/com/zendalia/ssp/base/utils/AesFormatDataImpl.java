package com.zendalia.ssp.base.utils;

import org.json.JSONObject;

import java.util.Map;

/**
 * FormatData by AES-CBC with the key and the token id as IV: the parameters become one hex
 * "data" parameter beside "auth_token_id"; an answer is hex of the same kind.
 */
public class AesFormatDataImpl extends AesCbc128 implements FormatData {

    @Override
    public void encodeParms(Map<String, Object> parms, String key, String tokenId) throws Exception {
        String data = cbc_encrypt(key, tokenId, new JSONObject(parms).toString());
        parms.clear();
        parms.put("auth_token_id", tokenId);
        parms.put("data", data);
    }

    @Override
    public String decodeOuput(String result, String key, String tokenId) throws InterceptorClientException {
        try {
            return cbc_decrypt(key, tokenId, result);
        } catch (Exception e) {
            throw new InterceptorClientException(InterceptorClientException.EXCEPTION_ERROR_ENCODE, e.getMessage());
        }
    }
}
