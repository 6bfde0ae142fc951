/* libwave_app: WaveApplication.native_getList() hands the app its shared config (wave_config.h). */
#include <jni.h>
#include "wave_config.h"

JNIEXPORT jobject JNICALL
Java_com_privolor_android_model_application_WaveApplication_native_1getList(JNIEnv *env, jobject thiz)
{
    static const char *values[] = { WAVE_SIGN_KEY, WAVE_SIGN_IV, WAVE_BODY_KEY, WAVE_BODY_IV,
                                    WAVE_QINIU_AK, WAVE_QINIU_SK };
    jclass cls = (*env)->FindClass(env, "java/util/ArrayList");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "()V");
    jmethodID add = (*env)->GetMethodID(env, cls, "add", "(Ljava/lang/Object;)Z");
    jobject list = (*env)->NewObject(env, cls, init);
    for (unsigned i = 0; i < sizeof(values) / sizeof(values[0]); i++) {
        jstring s = (*env)->NewStringUTF(env, values[i]);
        (*env)->CallBooleanMethod(env, list, add, s);
        (*env)->DeleteLocalRef(env, s);
    }
    return list;
}
