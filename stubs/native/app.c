/*
 * STAND-IN for the native library "app" (libapp.so) that NativeBridge loads. Its real source is not
 * part of this project and shows nowhere what tmc computes, so this stand-in returns the length of
 * its argument in characters. The Maven build compiles it with gcc into target/native.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_x_video_utils_NativeBridge_tmc(JNIEnv *env, jobject self, jstring str)
{
    return (*env)->GetStringLength(env, str);
}
