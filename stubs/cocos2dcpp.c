/*
 * Stand-in for the game's native library, which can't be had here. It holds AppActivity's three
 * native methods, and each reports its call with its argument through android.util.Log.
 */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *call, jstring arg)
{
	char text[256];
	const char *value = arg ? (*env)->GetStringUTFChars(env, arg, NULL) : "";
	snprintf(text, sizeof text, arg ? "%s %s" : "%s", call, value);
	if (arg)
		(*env)->ReleaseStringUTFChars(env, arg, value);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "cocos2dcpp"),
			(*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_com_game_CatHouse_AppActivity_testJNI(JNIEnv *env, jobject activity)
{
	report(env, "testJNI", NULL);
}

JNIEXPORT void JNICALL Java_com_game_CatHouse_AppActivity_billingResultSuccess(JNIEnv *env, jclass cls,
		jstring billingIndex)
{
	report(env, "billingResultSuccess", billingIndex);
}

JNIEXPORT void JNICALL Java_com_game_CatHouse_AppActivity_billingResultFailed(JNIEnv *env, jclass cls,
		jstring billingIndex)
{
	report(env, "billingResultFailed", billingIndex);
}
