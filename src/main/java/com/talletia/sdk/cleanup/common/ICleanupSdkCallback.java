package com.talletia.sdk.cleanup.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 外界使用APP配置SDK
 */
public interface ICleanupSdkCallback {

    /**
     * 配置回调
     *
     * @param configs configs
     * @return config result
     */
    HashMap<String, String> config(Map<String, String> configs);
}
