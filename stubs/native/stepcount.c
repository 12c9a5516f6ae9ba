/*
 * Stand-in for libstepcount, the native step counter behind
 * com.renvitia.inticaremr.jni.StepCountUtil.stepCountSo, which the project does not hold. Written
 * from its callers (StepCountUtil, BlueManager), not from the maker's code.
 *
 * Each call takes the next 20 Y and Z samples of the chest recorder's accelerometer (signed counts,
 * 25 a second) and returns the steps taken in them: each step lifts and drops the body, so the
 * acceleration's magnitude swings above and below its running mean; a swing up past the mean by
 * HYSTERESIS, after one below it, is one step. flag 1 (StepCountUtil.sportInit) starts a new count.
 */
#include <jni.h>
#include <math.h>

#define RATE 25
#define HYSTERESIS 5.0           /* counts, about 0.08 g */
#define MIN_STEP (RATE / 4)      /* 0.25 s between steps at least */

static double mean;
static int below;
static long sample, lastStep;

JNIEXPORT jint JNICALL Java_com_renvitia_inticaremr_jni_StepCountUtil_stepCountSo(
        JNIEnv *env, jclass type, jint flag, jfloatArray yArray, jfloatArray zArray) {
    int n = (*env)->GetArrayLength(env, yArray);
    float y[64], z[64];
    if (n > 64) n = 64;
    (*env)->GetFloatArrayRegion(env, yArray, 0, n, y);
    (*env)->GetFloatArrayRegion(env, zArray, 0, n, z);
    int steps = 0;
    for (int i = 0; i < n; i++, sample++) {
        double magnitude = sqrt(y[i] * y[i] + z[i] * z[i]);
        if (flag <= 1 && i == 0) {
            mean = magnitude;
            below = 0;
            sample = 0;
            lastStep = -MIN_STEP;
        }
        mean += (magnitude - mean) / RATE;
        if (magnitude < mean - HYSTERESIS) {
            below = 1;
        } else if (below && magnitude > mean + HYSTERESIS && sample - lastStep >= MIN_STEP) {
            steps++;
            below = 0;
            lastStep = sample;
        }
    }
    return steps;
}
