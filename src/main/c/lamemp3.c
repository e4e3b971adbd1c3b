/*
 * The native part of com.galvifen.lamemp3.Pcm2mp3 ("Lamemp3"): 16-bit PCM in, mp3 out, over
 * libmp3lame. One encoder per process, from init to destroy.
 */
#include <jni.h>
#include <stdlib.h>
#include <lame/lame.h>

static lame_t lame = NULL;

JNIEXPORT void JNICALL Java_com_galvifen_lamemp3_Pcm2mp3_init(JNIEnv *env, jobject self, jint channels, jint sampleRate, jint bitsPerSample)
{
    if (lame != NULL) {
        lame_close(lame);
    }
    lame = lame_init();
    lame_set_num_channels(lame, channels);
    lame_set_in_samplerate(lame, sampleRate);
    lame_set_out_samplerate(lame, sampleRate);
    lame_set_mode(lame, channels == 1 ? MONO : JOINT_STEREO);
    lame_set_quality(lame, 5);
    lame_init_params(lame);
}

static jbyteArray bytes(JNIEnv *env, const unsigned char *data, int length)
{
    jbyteArray result = (*env)->NewByteArray(env, length < 0 ? 0 : length);
    if (length > 0) {
        (*env)->SetByteArrayRegion(env, result, 0, length, (const jbyte *) data);
    }
    return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_galvifen_lamemp3_Pcm2mp3_encode(JNIEnv *env, jobject self, jshortArray buffer, jint nSamples)
{
    int size = (int) (1.25 * nSamples + 7200);
    unsigned char *out = malloc(size);
    jshort *pcm = (*env)->GetShortArrayElements(env, buffer, NULL);
    /* mono: the left channel only */
    int length = lame_encode_buffer(lame, pcm, pcm, nSamples, out, size);
    (*env)->ReleaseShortArrayElements(env, buffer, pcm, JNI_ABORT);
    jbyteArray result = bytes(env, out, length);
    free(out);
    return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_galvifen_lamemp3_Pcm2mp3_flush(JNIEnv *env, jobject self, jint size)
{
    unsigned char *out = malloc(size < 7200 ? 7200 : size);
    int length = lame_encode_flush(lame, out, size < 7200 ? 7200 : size);
    jbyteArray result = bytes(env, out, length);
    free(out);
    return result;
}

JNIEXPORT void JNICALL Java_com_galvifen_lamemp3_Pcm2mp3_destroy(JNIEnv *env, jobject self)
{
    if (lame != NULL) {
        lame_close(lame);
        lame = NULL;
    }
}
