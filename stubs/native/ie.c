/*
 * Stand-in for libie, the native ECG and HRV algorithms behind com.renvitia.inticaremr.jni.JniDeal,
 * which the project does not hold. Written from the app's callers (BluetoothLeService.dealECGData,
 * BlueManager, HrvMeasureActivity, HrvReportActivity), not from the maker's code.
 *
 * algorithmMain takes one second of ECG (250 samples in mV) at a time and, with the seconds before
 * it, finds the R peaks (band-passed signal, QRS slope energy over an adaptive threshold), keeps the
 * RR intervals of the measurement, and returns the heart rate of the last beats. It writes the
 * filtered second to draw, the lead-off and noise flags (outFlag[1], [2]), and the rhythms of
 * BluetoothLeService's disease list that the RR intervals show: sinus bradycardia and tachycardia, a
 * long pause, atrial fibrillation (irregularly irregular RR), and interference (code 17, in
 * seconds), each when it begins. The axis samples and the person's data are taken and not used.
 * algorithmHrv computes time- (SDNN, RMSSD) and frequency-domain (LF, HF power of the RR tachogram)
 * measures from the measurement's RR intervals and maps them onto the five indices the app reads.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define FS 250                   /* samples a second: BluetoothLeService.DEFAULT_DEAL_DATA_SUM */
#define HIST (4 * FS)            /* this second and the three before it */
#define HALF 5                   /* the slope energy sums 2 * HALF + 1 samples (44 ms) */
#define LOOK 25                  /* 100 ms after a crossing to find its peak */
#define REFRACTORY 50            /* 200 ms between two beats at least */
#define MAX_RR 4096
#define MAX_ENTRIES 48           /* diseaseInfo holds 48 (code, position) pairs */

enum { AT = 0, BRADY = 1, TACHY = 2, LONG_PAUSE = 3, AF = 16, NOISE = 17 };

static double hist[HIST];        /* filtered signal, oldest first */
static double feat[HIST];        /* QRS slope energy */
static long total;               /* samples since the measurement began */
static long searched;            /* first sample not yet searched for a beat */
static long lastPeak;            /* the last R peak, -1 when none or after lead-off */
static double hpIn, hpOut, lpOut;
static int rr[MAX_RR];           /* RR intervals of the measurement, in samples */
static int nRR;
static int active[NOISE + 1];    /* rhythms being reported, so each episode is reported once */

static void reset(double first) {
    memset(hist, 0, sizeof hist);
    memset(active, 0, sizeof active);
    total = searched = 0;
    lastPeak = -1;
    nRR = 0;
    hpIn = first;
    hpOut = lpOut = 0;
}

static int cmp(const void *a, const void *b) {
    double d = *(const double *) a - *(const double *) b;
    return (d > 0) - (d < 0);
}

/* Baseline removed by a 0.5 Hz high-pass, then a 35 Hz low-pass. */
static double filter(double x) {
    hpOut = 0.9876 * (hpOut + x - hpIn);
    hpIn = x;
    lpOut += 0.468 * (hpOut - lpOut);
    return lpOut;
}

static void addRR(int interval) {
    if (nRR == MAX_RR) {
        memmove(rr, rr + 1, (MAX_RR - 1) * sizeof(int));
        nRR--;
    }
    rr[nRR++] = interval;
}

/* Sample index in hist of sample g of the measurement. */
static int at(long g) { return (int) (g - (total - HIST)); }

/* Searches the samples not yet searched, leaving the last ones for the next second. */
static void findBeats(void) {
    double top = 0;
    for (int i = HALF + 1; i < HIST - HALF - 1; i++) {
        double e = 0;
        for (int k = -HALF; k <= HALF; k++) {
            double d = hist[i + k + 1] - hist[i + k - 1];
            e += d * d;
        }
        feat[i] = e;
        if (e > top) top = e;
    }
    double threshold = fmax(0.3 * top, 0.01);
    long end = total - 2 * HALF - 2 - LOOK;
    long g = searched > total - HIST + 2 * HALF + 1 ? searched : total - HIST + 2 * HALF + 1;
    for (; g < end; g++) {
        if (feat[at(g)] < threshold) continue;
        int m = at(g);
        for (int i = at(g); i <= at(g) + LOOK; i++) if (feat[i] > feat[m]) m = i;
        int r = m;
        for (int i = m - 2 * HALF; i <= m + 2 * HALF; i++) if (fabs(hist[i]) > fabs(hist[r])) r = i;
        long peak = total - HIST + r;
        if (lastPeak >= 0 && peak - lastPeak < REFRACTORY) {
            g = total - HIST + m;
            continue;
        }
        if (lastPeak >= 0) addRR((int) (peak - lastPeak));
        lastPeak = peak;
        g = peak + REFRACTORY - 1;
    }
    searched = g;
}

/* Rate in beats a minute over the last n intervals, 0 when there are none. */
static double rate(int n) {
    if (n > nRR) n = nRR;
    if (n == 0) return 0;
    double sum = 0;
    for (int i = nRR - n; i < nRR; i++) sum += rr[i];
    return 60.0 * FS * n / sum;
}

/* Irregularly irregular: half of the last 16 successive differences exceed 10 % of RR (a quarter
 * to go on). */
static int irregular(void) {
    if (nRR < 12) return 0;
    int n = nRR < 17 ? nRR : 17, big = 0;
    double mean = 60.0 * FS / rate(n);
    for (int i = nRR - n + 1; i < nRR; i++) if (abs(rr[i] - rr[i - 1]) > 0.1 * mean) big++;
    return (active[AF] ? 4 : 2) * big >= n - 1;
}

static void report(jint *entries, int *n, int code, int on, long position) {
    if (on && !active[code] && *n < MAX_ENTRIES) {
        entries[2 * *n] = code;
        entries[2 * *n + 1] = (jint) position;
        (*n)++;
    }
    active[code] = on;
}

JNIEXPORT jint JNICALL Java_com_renvitia_inticaremr_jni_JniDeal_algorithmMain(
        JNIEnv *env, jobject self, jint secondCount, jdoubleArray ecgV, jintArray inFlag,
        jfloatArray drawData, jintArray diseaseInfo, jintArray outFlag, jintArray axisY,
        jintArray axisZ, jint axisLength, jintArray personInfo, jint endFlag) {
    int len = (*env)->GetArrayLength(env, ecgV);
    if (len > FS) len = FS;
    jdouble *ecg = (*env)->GetDoubleArrayElements(env, ecgV, NULL);
    jint *inFlagValues = (*env)->GetIntArrayElements(env, inFlag, NULL);
    if (secondCount <= 1) reset(len > 0 ? ecg[0] : 0);

    /* the filtered second goes to the end of the history and out to be drawn */
    float draw[FS];
    memmove(hist, hist + len, (HIST - len) * sizeof(double));
    double lo = 1e9, hi = -1e9;
    for (int i = 0; i < len; i++) {
        double y = filter(ecg[i]);
        hist[HIST - len + i] = y;
        draw[i] = (float) y;
        if (y < lo) lo = y;
        if (y > hi) hi = y;
    }
    total += len;
    (*env)->SetFloatArrayRegion(env, drawData, 0, len, draw);

    /* lead-off: the device's flag (cleared when a packet of this second showed it), or no signal */
    int leadOff = (secondCount > 1 && inFlagValues[2] == 0) || hi - lo < 0.01;
    /* noise: steep slopes all through the second, where an ECG has them only in its QRS */
    double slopes[FS];
    for (int i = 0; i < len; i++) slopes[i] = fabs(hist[HIST - len + i] - hist[HIST - len + i - 1]);
    qsort(slopes, len, sizeof(double), cmp);
    int noisy = !leadOff && len > 0 && slopes[len / 2] > 0.03;

    int nBefore = nRR;
    if (leadOff || noisy) {
        lastPeak = -1;
        searched = total;
    } else {
        findBeats();
    }

    jint entries[2 * MAX_ENTRIES];
    int nEntries = 0;
    for (int i = nBefore; i < nRR; i++) {
        if (rr[i] > 2 * FS) report(entries, &nEntries, LONG_PAUSE, 1, lastPeak);
        active[LONG_PAUSE] = 0;
    }
    report(entries, &nEntries, NOISE, noisy, secondCount);
    double hr = leadOff || noisy || lastPeak < total - HIST ? 0 : rate(8);
    if (!leadOff && !noisy && nRR >= 8) {
        int af = irregular();
        long position = lastPeak;
        report(entries, &nEntries, AF, af, position);
        report(entries, &nEntries, BRADY, !af && hr > 0 && hr < 60, position);
        report(entries, &nEntries, TACHY, !af && hr > 100, position);
    }
    if (nEntries > 0) (*env)->SetIntArrayRegion(env, diseaseInfo, 0, 2 * nEntries, entries);

    jint flags[2] = {leadOff, noisy};
    (*env)->SetIntArrayRegion(env, outFlag, 1, 2, flags);
    (*env)->ReleaseIntArrayElements(env, inFlag, inFlagValues, JNI_ABORT);
    (*env)->ReleaseDoubleArrayElements(env, ecgV, ecg, JNI_ABORT);
    return (jint) lround(hr);
}

static double clamp(double v, double lo, double hi) { return v < lo ? lo : v > hi ? hi : v; }

/* Power of the 4 Hz tachogram x (mean removed, Hann window) between f1 and f2 Hz. */
static double bandPower(const double *x, int n, double f1, double f2) {
    double power = 0;
    for (int k = (int) ceil(f1 * n / 4.0); k * 4.0 / n < f2; k++) {
        double re = 0, im = 0;
        for (int i = 0; i < n; i++) {
            double w = 2 * M_PI * k * i / n;
            re += x[i] * cos(w);
            im -= x[i] * sin(w);
        }
        power += re * re + im * im;
    }
    return power;
}

JNIEXPORT void JNICALL Java_com_renvitia_inticaremr_jni_JniDeal_algorithmHrv(
        JNIEnv *env, jobject self, jfloatArray lifeIndex, jfloatArray hrvData, jfloatArray afibData,
        jfloatArray other) {
    /* normal-to-normal intervals in ms: 300 to 2000 */
    double nn[MAX_RR];
    int n = 0;
    for (int i = 0; i < nRR; i++) {
        double ms = rr[i] * 1000.0 / FS;
        if (ms >= 300 && ms <= 2000) nn[n++] = ms;
    }
    float index[5] = {0, 0, 0, 0, 0};
    if (n >= 2) {
        double mean = 0, var = 0, succ = 0;
        for (int i = 0; i < n; i++) mean += nn[i];
        mean /= n;
        for (int i = 0; i < n; i++) var += (nn[i] - mean) * (nn[i] - mean);
        for (int i = 1; i < n; i++) succ += (nn[i] - nn[i - 1]) * (nn[i] - nn[i - 1]);
        double sdnn = sqrt(var / n), rmssd = sqrt(succ / (n - 1));

        /* the tachogram: each interval at the time its beat ends, linearly resampled at 4 Hz */
        double t[MAX_RR];
        t[0] = nn[0] / 1000;
        for (int i = 1; i < n; i++) t[i] = t[i - 1] + nn[i] / 1000;
        int samples = (int) ((t[n - 1] - t[0]) * 4) + 1;
        if (samples > 4 * MAX_RR) samples = 4 * MAX_RR;
        double *x = malloc(samples * sizeof(double));
        double xMean = 0;
        for (int i = 0, j = 0; i < samples; i++) {
            double ti = t[0] + i / 4.0;
            while (j < n - 2 && t[j + 1] < ti) j++;
            double f = (ti - t[j]) / (t[j + 1] - t[j]);
            x[i] = nn[j] + f * (nn[j + 1] - nn[j]);
            xMean += x[i];
        }
        xMean /= samples;
        for (int i = 0; i < samples; i++)
            x[i] = (x[i] - xMean) * (0.5 - 0.5 * cos(2 * M_PI * i / (samples > 1 ? samples - 1 : 1)));
        double lf = bandPower(x, samples, 0.04, 0.15), hf = bandPower(x, samples, 0.15, 0.4);
        free(x);

        index[0] = (float) (60000 / mean);
        /* mental stress 0-4: 2 at LF/HF 1, up or down 2 for each tenfold change */
        double ratio = lf + hf > 0 ? (lf + 1e-9) / (hf + 1e-9) : 1;
        index[1] = (float) clamp(2 + 2 * log10(ratio), 0, 4);
        /* fatigue 0-4: the less overall variability (SDNN), the more tired */
        index[2] = (float) clamp((80 - sdnn) / 15, 0, 4);
        /* stress resistance 0-200: vagal tone, twice RMSSD */
        index[3] = (float) clamp(2 * rmssd, 0, 200);
        /* autonomic balance -0.5 (parasympathetic) to 0.5 (sympathetic) */
        index[4] = (float) (lf + hf > 0 ? 0.5 * (lf - hf) / (lf + hf) : 0);
    }
    (*env)->SetFloatArrayRegion(env, lifeIndex, 0, 5, index);
}
