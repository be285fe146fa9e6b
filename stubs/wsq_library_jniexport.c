/*
 * Stand-in for the native WSQ library (WSQ_library_jniexport64), which is not to be had here.
 * It exports the JNI functions of the natives of alrivio.WSQ_Demo that NewJDialog calls, and hands
 * each call to the static method of the same name and signature in wsqlibrary.WSQ_Library, which
 * does the work.
 */
#include <jni.h>

/* Finds the stand-in's method; on failure a Java exception is pending and NULL is returned. */
static jclass library(JNIEnv *env, const char *name, const char *signature, jmethodID *method)
{
    jclass library_class = (*env)->FindClass(env, "wsqlibrary/WSQ_Library");
    *method = library_class == NULL ? NULL : (*env)->GetStaticMethodID(env, library_class, name, signature);
    return library_class;
}

JNIEXPORT jint JNICALL Java_alrivio_WSQ_1Demo_RegisterWSQ(JNIEnv *env, jclass caller)
{
    jmethodID method;
    jclass library_class = library(env, "RegisterWSQ", "()I", &method);
    return method == NULL ? 0 : (*env)->CallStaticIntMethod(env, library_class, method);
}

JNIEXPORT jintArray JNICALL Java_alrivio_WSQ_1Demo_CreateBMPFromFile(JNIEnv *env, jclass caller, jintArray info, jstring path)
{
    jmethodID method;
    jclass library_class = library(env, "CreateBMPFromFile", "([ILjava/lang/String;)[I", &method);
    return method == NULL ? NULL : (*env)->CallStaticObjectMethod(env, library_class, method, info, path);
}

JNIEXPORT jint JNICALL Java_alrivio_WSQ_1Demo_SaveBMPToFile(JNIEnv *env, jclass caller, jintArray pixels, jint width, jint height, jstring path, jint format)
{
    jmethodID method;
    jclass library_class = library(env, "SaveBMPToFile", "([IIILjava/lang/String;I)I", &method);
    return method == NULL ? 0 : (*env)->CallStaticIntMethod(env, library_class, method, pixels, width, height, path, format);
}

JNIEXPORT jintArray JNICALL Java_alrivio_WSQ_1Demo_CreateBMPFromWSQByteArray(JNIEnv *env, jclass caller, jintArray info, jbyteArray data)
{
    jmethodID method;
    jclass library_class = library(env, "CreateBMPFromWSQByteArray", "([I[B)[I", &method);
    return method == NULL ? NULL : (*env)->CallStaticObjectMethod(env, library_class, method, info, data);
}

JNIEXPORT jstring JNICALL Java_alrivio_WSQ_1Demo_ReadWSQ_1comment(JNIEnv *env, jclass caller)
{
    jmethodID method;
    jclass library_class = library(env, "ReadWSQ_comment", "()Ljava/lang/String;", &method);
    return method == NULL ? NULL : (*env)->CallStaticObjectMethod(env, library_class, method);
}

JNIEXPORT jbyteArray JNICALL Java_alrivio_WSQ_1Demo_WSQ_1decode_1stream(JNIEnv *env, jclass caller, jbyteArray wsq, jintArray header)
{
    jmethodID method;
    jclass library_class = library(env, "WSQ_decode_stream", "([B[I)[B", &method);
    return method == NULL ? NULL : (*env)->CallStaticObjectMethod(env, library_class, method, wsq, header);
}

JNIEXPORT jbyteArray JNICALL Java_alrivio_WSQ_1Demo_WSQ_1encode_1stream(JNIEnv *env, jclass caller, jbyteArray gray, jint width, jint height, jdouble bitrate, jint ppi, jstring comment)
{
    jmethodID method;
    jclass library_class = library(env, "WSQ_encode_stream", "([BIIDILjava/lang/String;)[B", &method);
    return method == NULL ? NULL : (*env)->CallStaticObjectMethod(env, library_class, method, gray, width, height, bitrate, ppi, comment);
}
