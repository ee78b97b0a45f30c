/*
 * Stand-in for the vendor's native ECG algorithm library librtalgthm.so, which ships only as a
 * binary and is not served here. It holds the three RTECG methods the rhythm recorder's path calls
 * (com.cynenix.mirhythm.algthm.RTECG), working on the samples handed in: initRTECGAnly keeps the
 * sample rate, filter takes the running baseline off each sample, and diagnose finds the R waves
 * (a rise above half the largest amplitude seen) and gives the heart rate from the last two.
 * The build compiles it for the machine's own architecture (pom.xml).
 */
#include <jni.h>
#include <stdlib.h>

static int rate = 128;
static double baseline;
static int peak, above, sinceBeat = -1;

JNIEXPORT void JNICALL Java_com_cynenix_mirhythm_algthm_RTECG_initRTECGAnly(JNIEnv *env, jclass cls,
        jint sampleRate, jdouble ratio, jshort calibration) {
    rate = sampleRate;
    baseline = 0;
    peak = 0;
    above = 0;
    sinceBeat = -1;
}

JNIEXPORT void JNICALL Java_com_cynenix_mirhythm_algthm_RTECG_filter(JNIEnv *env, jclass cls,
        jshortArray data, jint length) {
    jshort *samples = (*env)->GetShortArrayElements(env, data, NULL);
    for (int i = 0; i < length; i++) {
        baseline += (samples[i] - baseline) / rate;
        samples[i] = (jshort) (samples[i] - baseline);
    }
    (*env)->ReleaseShortArrayElements(env, data, samples, 0);
}

/* result[0]: the heart rate a minute at an R wave that follows another, else 0. */
JNIEXPORT jboolean JNICALL Java_com_cynenix_mirhythm_algthm_RTECG_diagnose(JNIEnv *env, jclass cls,
        jshortArray data, jboolean leadOff, jshortArray result) {
    jshort sample = 0, beat = 0;
    (*env)->GetShortArrayRegion(env, data, 0, 1, &sample);
    if (abs(sample) > peak) {
        peak = abs(sample);
    }
    if (sinceBeat >= 0) {
        sinceBeat++;
    }
    int isBeat = sample > peak / 2 && !above;
    above = sample > peak / 2;
    if (isBeat) {
        beat = sinceBeat > 0 ? (jshort) (60 * rate / sinceBeat) : 0;
        sinceBeat = 0;
    }
    (*env)->SetShortArrayRegion(env, result, 0, 1, &beat);
    return isBeat;
}
