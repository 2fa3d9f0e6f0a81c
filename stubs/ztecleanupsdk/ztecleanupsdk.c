/*
 * Stand-in for libztecleanupsdk.so, the cleanup SDK's native rules engine, which is not available.
 * It binds the native methods of com.talletia.sdk.cleanup.core.module.rules.ZteCleanupSdkLib that
 * the SDK calls. The API credentials and the version name are this stand-in's own placeholders;
 * the rest is forwarded to the Java class ztecleanupsdk.RulesEngine beside this file, which reads
 * the plain rules file and judges paths by it.
 */
#include <jni.h>

#define FN(name) Java_com_talletia_sdk_cleanup_core_module_rules_ZteCleanupSdkLib_##name
#define STR "Ljava/lang/String;"
#define ASSETS "Landroid/content/res/AssetManager;"
/* Looks the engine's method up and calls it; a failed lookup leaves its exception pending. */
#define FORWARD(Type, name, sig, ...) \
    jclass engine = (*env)->FindClass(env, "ztecleanupsdk/RulesEngine"); \
    jmethodID method = engine ? (*env)->GetStaticMethodID(env, engine, name, sig) : NULL; \
    return method ? (*env)->CallStatic##Type##Method(env, engine, method, ##__VA_ARGS__) : 0;

JNIEXPORT jint JNICALL FN(initWithAssets)(JNIEnv *env, jclass cls, jobject assets, jstring name) {
    FORWARD(Int, "initWithAssets", "(" ASSETS STR ")I", assets, name)
}

JNIEXPORT jint JNICALL FN(init)(JNIEnv *env, jclass cls, jstring path) {
    FORWARD(Int, "init", "(" STR ")I", path)
}

JNIEXPORT jint JNICALL FN(release)(JNIEnv *env, jclass cls) {
    FORWARD(Int, "release", "()I")
}

JNIEXPORT jboolean JNICALL FN(isRuleVersionNewer)(JNIEnv *env, jclass cls, jstring newPath, jstring oldPath) {
    FORWARD(Boolean, "isRuleVersionNewer", "(" STR STR ")Z", newPath, oldPath)
}

JNIEXPORT jboolean JNICALL FN(isAssetRuleVersionNewer)(JNIEnv *env, jclass cls, jobject assets, jstring assetName,
                                                       jstring filePath) {
    FORWARD(Boolean, "isAssetRuleVersionNewer", "(" ASSETS STR STR ")Z", assets, assetName, filePath)
}

JNIEXPORT jobject JNICALL FN(judgeTrashFor)(JNIEnv *env, jclass cls, jstring path, jint type, jstring pkg) {
    FORWARD(Object, "judgeTrashFor", "(" STR "I" STR ")Lcom/talletia/sdk/cleanup/core/module/rules/TrashInfo;",
            path, type, pkg)
}

JNIEXPORT jobjectArray JNICALL FN(getSpacePatternsByCategory)(JNIEnv *env, jclass cls, jstring category) {
    FORWARD(Object, "getSpacePatternsByCategory", "(" STR ")[" STR, category)
}

JNIEXPORT jboolean JNICALL FN(judgeSpaceFile)(JNIEnv *env, jclass cls, jstring path, jstring category, jstring pkg) {
    FORWARD(Boolean, "judgeSpaceFile", "(" STR STR STR ")Z", path, category, pkg)
}

JNIEXPORT jobjectArray JNICALL FN(getSupportedListToCheck)(JNIEnv *env, jclass cls, jint checkType) {
    FORWARD(Object, "getSupportedListToCheck", "(I)[" STR, checkType)
}

JNIEXPORT jstring JNICALL FN(getSettings)(JNIEnv *env, jclass cls, jstring key) {
    FORWARD(Object, "getSettings", "(" STR ")" STR, key)
}

JNIEXPORT jstring JNICALL FN(getApiKey)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "stand-in-api-key");
}

JNIEXPORT jstring JNICALL FN(getApiSecret)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "stand-in-api-secret");
}

JNIEXPORT jstring JNICALL FN(getSdkVersionName)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "1.0.0-stand-in");
}
