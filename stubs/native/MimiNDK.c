/*
 * Stand-in for libMimiNDK, the SDK's native engine behind io.mimi.sdk.helper.MimiHelper.
 * The proprietary sound processing is not rebuilt: processing passes the samples through unchanged.
 * Resampling really resamples (linear interpolation) to interleaved stereo at the output rate.
 * The intensity is stored and read back as a fraction. The partner authentication is a licence
 * check that this stand-in always refuses, so personalization is never applied.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static int g_sample_rate;
static int g_buffer_size;
static int g_intensity;
static long g_processed_samples;

static void call_back(JNIEnv *env, jobject obj, const char *name, jboolean value) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID mid = (*env)->GetMethodID(env, cls, name, "(Z)V");
    if (mid != NULL) {
        (*env)->CallVoidMethod(env, obj, mid, value);
    }
}

JNIEXPORT void JNICALL Java_io_mimi_sdk_helper_MimiHelper_JNIInit(JNIEnv *env, jobject obj) {
    g_sample_rate = 0;
    g_buffer_size = 0;
    g_intensity = 0;
    g_processed_samples = 0;
}

/* frames: samples per channel of an interleaved stereo buffer */
JNIEXPORT jshortArray JNICALL Java_io_mimi_sdk_helper_MimiHelper_JNIProcess(JNIEnv *env, jobject obj,
        jshortArray in, jint frames) {
    jsize length = (*env)->GetArrayLength(env, in);
    jint size = frames * 2;
    if (size > length) {
        size = length;
    }
    jshortArray out = (*env)->NewShortArray(env, size);
    jshort *samples = (*env)->GetShortArrayElements(env, in, NULL);
    (*env)->SetShortArrayRegion(env, out, 0, size, samples);
    (*env)->ReleaseShortArrayElements(env, in, samples, JNI_ABORT);
    g_processed_samples += size;
    return out;
}

/* size: samples per channel of the interleaved input */
JNIEXPORT jshortArray JNICALL Java_io_mimi_sdk_helper_MimiHelper_JNIResample(JNIEnv *env, jobject obj,
        jshortArray in, jint size, jint channels, jint in_rate, jint out_rate) {
    if (channels < 1 || in_rate <= 0 || out_rate <= 0) {
        return (*env)->NewShortArray(env, 0);
    }
    long in_frames = size;
    if (in_frames > (*env)->GetArrayLength(env, in) / channels) {
        in_frames = (*env)->GetArrayLength(env, in) / channels;
    }
    long out_frames = in_frames * (long) out_rate / in_rate;
    jshort *samples = (*env)->GetShortArrayElements(env, in, NULL);
    jshort *resampled = malloc(sizeof(jshort) * 2 * (out_frames > 0 ? out_frames : 1));
    for (long i = 0; i < out_frames; i++) {
        double position = (double) i * in_rate / out_rate;
        long frame = (long) position;
        long next = frame + 1 < in_frames ? frame + 1 : frame;
        double fraction = position - frame;
        for (int c = 0; c < 2; c++) {
            int source = c < channels ? c : 0;
            double a = samples[frame * channels + source];
            double b = samples[next * channels + source];
            resampled[i * 2 + c] = (jshort) (a + (b - a) * fraction);
        }
    }
    (*env)->ReleaseShortArrayElements(env, in, samples, JNI_ABORT);
    jshortArray out = (*env)->NewShortArray(env, (jsize) (out_frames * 2));
    (*env)->SetShortArrayRegion(env, out, 0, (jsize) (out_frames * 2), resampled);
    free(resampled);
    return out;
}

JNIEXPORT void JNICALL Java_io_mimi_sdk_helper_MimiHelper_JNISetup(JNIEnv *env, jobject obj,
        jint sample_rate, jint buffer_size) {
    g_sample_rate = sample_rate;
    g_buffer_size = buffer_size;
}

JNIEXPORT void JNICALL Java_io_mimi_sdk_helper_MimiHelper_JNISetMimificationIntensity(JNIEnv *env, jobject obj,
        jint value) {
    g_intensity = value;
}

/* halfway into the level, so that MimiHelper's truncation of fraction * 100 reads back the level as set */
JNIEXPORT jfloat JNICALL Java_io_mimi_sdk_helper_MimiHelper_JNIGetMimificationIntensity(JNIEnv *env, jobject obj) {
    return (g_intensity + 0.5f) / 100.0f;
}

JNIEXPORT void JNICALL Java_io_mimi_sdk_helper_MimiHelper_JNIAuthenticate(JNIEnv *env, jobject obj,
        jstring partner_id, jstring partner_secret) {
    /* the partner licence is never granted by this stand-in */
    call_back(env, obj, "JNIOnAuthenticationCallback", JNI_FALSE);
}

JNIEXPORT jboolean JNICALL Java_io_mimi_sdk_helper_MimiHelper_JNIGetIsAuthenticated(JNIEnv *env, jobject obj) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_io_mimi_sdk_helper_MimiHelper_JNIApplyPersonalizationMode(JNIEnv *env, jobject obj,
        jint mode, jint age, jint sex, jstring user_token) {
    /* not authenticated, so nothing is applied; a listener that is set hears of the failure */
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID fid = (*env)->GetFieldID(env, cls, "mPersonalizationCompleteListener",
            "Lio/mimi/sdk/helper/MimiHelper$OnPersonalizationCompleteListener;");
    if (fid != NULL && (*env)->GetObjectField(env, obj, fid) != NULL) {
        call_back(env, obj, "JNIOnPersonalizationCallback", JNI_FALSE);
    }
}

JNIEXPORT jstring JNICALL Java_io_mimi_sdk_helper_MimiHelper_JNIGetDebugInfo(JNIEnv *env, jobject obj) {
    char info[256];
    snprintf(info, sizeof(info),
            "sampleRate=%d bufferSize=%d intensity=%d processedSamples=%ld authenticated=false",
            g_sample_rate, g_buffer_size, g_intensity, g_processed_samples);
    return (*env)->NewStringUTF(env, info);
}
