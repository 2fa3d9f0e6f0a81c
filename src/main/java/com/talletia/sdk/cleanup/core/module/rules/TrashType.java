package com.talletia.sdk.cleanup.core.module.rules;

/**
 * 本地化枚举TrashType；
 *
 */
public enum TrashType {
    /** unknown type*/
    Unknown,
    /** empty folder*/
    EmptyFolder,
    /** log file*/
    Log,
    /** 腾讯 log*/
    TecentLog,
    /** cache data*/
    Cache,
    /** installation package*/
    InstallationPackage,
    /** image file*/
    Image,
    /** 订阅号图片 */
    SubscribeImage,
    /** music cache*/
    MusicCache,
    /** video file*/
    Video,
    /** thumbnail*/
    Thumbnail,
    /** location cache*/
    LocationCache,
    /** navigation cache*/
    Navigation,
    /** temp file*/
    Temp;

    /**
     * Names must match the constant spelling exactly, including case. null or unrecognized names
     * give Unknown instead of throwing, and renaming a constant changes which names parse.
     */
    public static TrashType parse(String name) {
        try {
            return TrashType.valueOf(name);
        } catch (Exception e) {
            return TrashType.Unknown;
        }
    }
}
