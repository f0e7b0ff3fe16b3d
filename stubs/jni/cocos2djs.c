/*
 * Stand-in for the Cocos2d-x engine's native script side (libcocos2djs).
 * FunctionFactory.callNative hands every call to org.cocos2dx.lib.ScriptRecorder.record,
 * which keeps it where tests and the start can read it, and answers what it answers ("").
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_org_milavia_FunctionFactory_callNative(JNIEnv *env, jclass cls, jstring name, jstring params)
{
    jclass recorder = (*env)->FindClass(env, "org/cocos2dx/lib/ScriptRecorder");
    if (recorder == NULL) {
        return NULL;
    }
    jmethodID record = (*env)->GetStaticMethodID(env, recorder, "record",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    if (record == NULL) {
        return NULL;
    }
    return (jstring) (*env)->CallStaticObjectMethod(env, recorder, record, name, params);
}
