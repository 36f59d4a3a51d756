/*
 * The native part of com.velberia.cartoon.utils.NativeUtils: this build's LeanCloud master app
 * credentials. They are placeholders here, like AppConfig's "YOUR_WECHAT_APP_ID"; a release build
 * puts the real ones in.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_velberia_cartoon_utils_NativeUtils_getLeanCloudAppId(JNIEnv *env, jclass clazz, jobject context) {
    return (*env)->NewStringUTF(env, "YOUR_LEANCLOUD_APP_ID");
}

JNIEXPORT jstring JNICALL
Java_com_velberia_cartoon_utils_NativeUtils_getLeanCloudAppKey(JNIEnv *env, jclass clazz, jobject context) {
    return (*env)->NewStringUTF(env, "YOUR_LEANCLOUD_APP_KEY");
}
