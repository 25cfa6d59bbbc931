/*
 * Stand-in for the host's native "sk" library, which BaseApplication loads and asks for the
 * API key seed through getk(). The real seed is not here: this answers an empty key.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_calbedor_plugin_violation_BaseApplication_getk(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "");
}
