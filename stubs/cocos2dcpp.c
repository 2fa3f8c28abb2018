/* Stand-in for the game's native library libcocos2dcpp (the C++ game is not here).
   It implements only the two natives that CastleInTheFog declares. */
#include <jni.h>
#include <stdio.h>

/* Shows the confirmed buy type in the log, where the game would grant the purchase. */
JNIEXPORT void JNICALL
Java_com_milaro_diguofenzheng_CastleInTheFog_nativeBuyConfirm(JNIEnv *env, jobject thiz, jint buyType) {
    char text[48];
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    snprintf(text, sizeof text, "buy confirmed: %d", (int) buyType);
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "cocos2dcpp"),
                                (*env)->NewStringUTF(env, text));
}

/* Ends the game: finishes the activity. */
JNIEXPORT void JNICALL
Java_com_milaro_diguofenzheng_CastleInTheFog_nativeExitGame(JNIEnv *env, jobject thiz) {
    jclass activity = (*env)->GetObjectClass(env, thiz);
    (*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, activity, "finish", "()V"));
}
