/*
 * Stand-in for libpl_droidsonroids_gif, android-gif-drawable's native GIF decoder behind
 * pl.droidsonroids.gif.GifInfoHandle, an Android-only library that the JVM can't load. Written from
 * the library's Java side (GifInfoHandle, GifIOException, GifError), not from its C code.
 *
 * It decodes nothing: of the natives, it holds only the two that open a resource's descriptor
 * (GifImageView.setImageResource on SDK 28 and later), and answers each open with the library's own
 * GifIOException (OPEN_FAILED), as the decoder answers input it can't decode; GifImageView then
 * leaves the resource to ImageView's own drawing. The library loads once per JVM; link binds each
 * Robolectric sandbox's GifInfoHandle to these natives (the tests' GifLibraryLoader).
 */
#include <jni.h>
#include <fcntl.h>
#include <unistd.h>

#define OPEN_FAILED 101

static void fail(JNIEnv *env, jint code, const char *message) {
    jclass type = (*env)->FindClass(env, "pl/droidsonroids/gif/GifIOException");
    if (type == NULL) return;
    jmethodID init = (*env)->GetMethodID(env, type, "<init>", "(ILjava/lang/String;)V");
    jobject error = (*env)->NewObject(env, type, init, code, (*env)->NewStringUTF(env, message));
    if (error != NULL) (*env)->Throw(env, error);
}

/* A descriptor for the Java side to dup2 the resource's descriptor onto, as the library's. */
JNIEXPORT jint JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_createTempNativeFileDescriptor(
        JNIEnv *env, jclass type) {
    int fd = open("/dev/null", O_RDONLY | O_CLOEXEC);
    if (fd == -1) fail(env, OPEN_FAILED, "/dev/null");
    return fd;
}

/* Takes the descriptor over and fails: there is no decoder here. */
JNIEXPORT jlong JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_openNativeFileDescriptor(
        JNIEnv *env, jclass type, jint fd, jlong offset) {
    close(fd);
    fail(env, OPEN_FAILED, "the stand-in decodes no GIF");
    return 0;
}

JNIEXPORT void JNICALL Java_com_renvitia_inticaremr_GifLibraryLoader_00024Linker_link(
        JNIEnv *env, jclass type, jclass handle) {
    JNINativeMethod natives[] = {
        {"createTempNativeFileDescriptor", "()I",
                (void *) Java_pl_droidsonroids_gif_GifInfoHandle_createTempNativeFileDescriptor},
        {"openNativeFileDescriptor", "(IJ)J",
                (void *) Java_pl_droidsonroids_gif_GifInfoHandle_openNativeFileDescriptor},
    };
    (*env)->RegisterNatives(env, handle, natives, 2);
}
