/* en8: the script runtime behind com.jalriro.en8.Runtime.
 * Each native method of Runtime hands its call to the static method of the same name in
 * com.jalriro.en8.Engine, which runs the scripts on Rhino. A Java exception left pending by
 * Engine propagates to the caller of the native method. */
#include <jni.h>

/* FindClass uses the class loader of Runtime, the class declaring the running native method. */
static jmethodID engine(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
    *cls = (*env)->FindClass(env, "com/jalriro/en8/Engine");
    if (*cls == NULL) return NULL; /* NoClassDefFoundError pending */
    return (*env)->GetStaticMethodID(env, *cls, name, sig);
}

JNIEXPORT jlong JNICALL
Java_com_jalriro_en8_Runtime_en8Create(JNIEnv *env, jclass rt, jobject environment, jboolean debug)
{
    jclass cls;
    jmethodID m = engine(env, &cls, "create", "(Ljava/lang/Object;Z)J");
    return m == NULL ? 0 : (*env)->CallStaticLongMethod(env, cls, m, environment, debug);
}

JNIEXPORT jstring JNICALL
Java_com_jalriro_en8_Runtime_en8RunScript(JNIEnv *env, jclass rt, jlong token, jstring name, jstring script)
{
    jclass cls;
    jmethodID m = engine(env, &cls, "runScript", "(JLjava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return m == NULL ? NULL : (jstring) (*env)->CallStaticObjectMethod(env, cls, m, token, name, script);
}

JNIEXPORT void JNICALL
Java_com_jalriro_en8_Runtime_en8InvokeThunk(JNIEnv *env, jclass rt, jlong token, jlong thunk, jobjectArray argv)
{
    jclass cls;
    jmethodID m = engine(env, &cls, "invokeThunk", "(JJ[Ljava/lang/Object;)V");
    if (m != NULL) (*env)->CallStaticVoidMethod(env, cls, m, token, thunk, argv);
}

JNIEXPORT void JNICALL
Java_com_jalriro_en8_Runtime_en8DisposeThunk(JNIEnv *env, jclass rt, jlong token, jlong thunk)
{
    jclass cls;
    jmethodID m = engine(env, &cls, "disposeThunk", "(JJ)V");
    if (m != NULL) (*env)->CallStaticVoidMethod(env, cls, m, token, thunk);
}

/* dispose, lowMemory and processDebugMessages all take the runtime token only */
static void call_with_token(JNIEnv *env, const char *name, jlong token)
{
    jclass cls;
    jmethodID m = engine(env, &cls, name, "(J)V");
    if (m != NULL) (*env)->CallStaticVoidMethod(env, cls, m, token);
}

JNIEXPORT void JNICALL
Java_com_jalriro_en8_Runtime_en8Dispose(JNIEnv *env, jclass rt, jlong token)
{
    call_with_token(env, "dispose", token);
}

JNIEXPORT void JNICALL
Java_com_jalriro_en8_Runtime_en8LowMemory(JNIEnv *env, jclass rt, jlong token)
{
    call_with_token(env, "lowMemory", token);
}

JNIEXPORT void JNICALL
Java_com_jalriro_en8_Runtime_en8ProcessDebugMessages(JNIEnv *env, jclass rt, jlong token)
{
    call_with_token(env, "processDebugMessages", token);
}
