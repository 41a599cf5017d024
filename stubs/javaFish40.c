/*
 * Stand-in for the javaFish40 driver and the interface it drives, neither of which can be had
 * here: the JNI side of soldadex.robo.JavaFish, simulating one interface in memory.
 *
 * Outputs, motor speeds, mode statuses, counted runs and counters are kept here. A running motor
 * (direction Left or Right) gives speed pulses (0..15) every 10 ms on the counter with its own
 * number; a counted run (jxRobMotor, jxStartMotorSync) stops the motor after iCount pulses. A
 * counter also counts each change of its input seen at a call. A lamp's power is taken but not
 * kept, as no call reads it back.
 *
 * The sensor side is read afresh at every call from the text file that the environment variable
 * JAVAFISH_INPUTS names, one value a line; no file or no line reads 0:
 *   I3 1     input 3 high             A1 512   analog value 1
 *   V1 9000  voltage 1                D1 30    distance sensor 1
 *   R1 5     IR key 5 held, code 1    K27 1    PC key 27 (ESC) down
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define ERR      (-536870911) /* JavaFish.jxError */
#define HANDLE   1
#define FIRMWARE 0x01021A00   /* 1.2.26.0 */

#define F(typ, name, ...) JNIEXPORT typ JNICALL Java_soldadex_robo_JavaFish_##name(JNIEnv *env, jobject obj, ##__VA_ARGS__)
#define CHECK(nr, max) if (!sieh(h) || (nr) < 1 || (nr) > (max)) return ERR

static int offen, ifTyp, serialNr;
static unsigned outputs;                   // Ausgang n auf Bit n-1, Motor m auf Bit 2m-2 und 2m-1
static int speed[16], mode[16], rest[16];  // rest: Impulse bis zum Ende eines gezählten Laufs
static long teile[16];                     // Impuls Teile, 10 je Impuls
static int counter[32];
static unsigned alt;                       // Eingänge beim letzten Aufruf
static long letzterTick;

static const char *arten = "IAVDK";
static int wert[5][256], ir[3];           // aus der Eingabedatei

static long tick(void) { // Millisekunden seit dem ersten Aufruf, monoton
    static struct timespec t0;
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    if (t0.tv_sec == 0 && t0.tv_nsec == 0) t0 = t;
    return (t.tv_sec - t0.tv_sec) * 1000L + (t.tv_nsec - t0.tv_nsec) / 1000000L;
}

static void lies(void) { // Eingabedatei neu lesen
    const char *name = getenv("JAVAFISH_INPUTS");
    FILE *f = name ? fopen(name, "r") : NULL;
    char z, zeile[128];
    int n, v;
    memset(wert, 0, sizeof wert);
    memset(ir, 0, sizeof ir);
    while (f && fgets(zeile, sizeof zeile, f)) {
        if (sscanf(zeile, " %c%d %d", &z, &n, &v) != 3 || n < 0 || n > 255) continue;
        if (z == 'R' && n >= 1 && n <= 2 && v >= 1 && v <= 11) ir[n] |= 1 << v;
        else if (z != 0 && strchr(arten, z)) wert[strchr(arten, z) - arten][n] = v;
    }
    if (f) fclose(f);
}

static unsigned eingaenge(void) {
    unsigned bits = 0;
    for (int i = 0; i < 32; i++) if (wert[0][i + 1]) bits |= 1u << i;
    return bits;
}

/* Prüft das Handle, liest die Eingänge, zählt ihre Wechsel und lässt die Motoren laufen. */
static int sieh(jint h) {
    if (!offen || h != HANDLE) return 0;
    lies();
    unsigned bits = eingaenge();
    for (int i = 0; i < 32; i++) if ((bits ^ alt) >> i & 1) counter[i]++;
    alt = bits;
    long t = tick();
    for (int m = 0; m < 16; m++) {
        int d = outputs >> 2 * m & 3;
        if (d != 1 && d != 2) continue;
        teile[m] += (t - letzterTick) * speed[m];
        int p = teile[m] / 10;
        teile[m] %= 10;
        if (rest[m]) {
            if (p >= rest[m]) { // gezählter Lauf zu Ende
                p = rest[m];
                outputs &= ~(3u << 2 * m);
                mode[m] = 0;
            }
            rest[m] -= p;
        }
        counter[m] += p;
    }
    letzterTick = t;
    return 1;
}

static void setze(int m, int dir, int v) { // Motor m (0..15), beendet einen gezählten Lauf
    outputs = (outputs & ~(3u << 2 * m)) | (unsigned)(dir & 3) << 2 * m;
    speed[m] = v & 15;
    mode[m] = rest[m] = 0;
}

static void alle(unsigned status, unsigned sp, unsigned sp16, unsigned modes) {
    for (int m = 0; m < 16; m++) {
        setze(m, status >> 2 * m, (m < 8 ? sp : sp16) >> 4 * (m % 8));
        mode[m] = modes >> 2 * m & 3;
    }
}

static void lauf(int m, int dir, int v, int count, int rbmode) { // Motor 1..16 mit Impulszahl
    setze(m - 1, dir, v);
    if (count > 0) {
        rest[m - 1] = count;
        mode[m - 1] = rbmode ? rbmode : 1;
    }
}

static int oeffne(int typ, int nr, int dis) {
    static const int typen[] = {0, 10, 20, 50, 60, 70, 80, 90, 110, 200};
    int i = 0;
    while (i < 10 && typen[i] != typ) i++;
    if (i == 10 || dis < 0 || dis > 2) return ERR;
    alle(0, 0, 0, 0);
    memset(counter, 0, sizeof counter);
    memset(teile, 0, sizeof teile);
    offen = 1;
    ifTyp = typ;
    serialNr = nr;
    lies();
    alt = eingaenge();
    letzterTick = tick();
    return HANDLE;
}

F(jint, jxOpenInterfaceUSB, jint typ, jint nr) { return oeffne(typ, nr, 0); }
F(jint, jxOpenInterfaceUSBdis, jint typ, jint nr, jint dis) { return oeffne(typ, nr, dis); }
F(jint, jxOpenInterfaceCOM, jint typ, jint com, jint zyklen) { return oeffne(typ, 0, 0); }
F(jint, jxOpenInterfaceRFdis, jint nr, jint dis) { return oeffne(110, nr, dis); }

F(jint, jxCloseInterface, jint h) {
    if (!sieh(h)) return ERR;
    offen = 0;
    return 0;
}

F(jint, jxGetInput, jint h, jint n) { CHECK(n, 32); return wert[0][n] != 0; }
F(jint, jxGetInputs, jint h) { if (!sieh(h)) return ERR; return eingaenge(); }
F(jint, jxGetAnalog, jint h, jint n) { CHECK(n, 32); return wert[1][n]; }
F(jint, jxGetVoltage, jint h, jint n) { CHECK(n, 32); return wert[2][n]; }
F(jint, jxGetDistanceValue, jint h, jint n) { CHECK(n, 32); return wert[3][n]; }

F(jint, jxGetIRKey, jint h, jint code, jint key) {
    CHECK(key, 11);
    if (code < 0 || code > 2) return ERR;
    return ((code ? ir[code] : ir[1] | ir[2]) >> key) & 1;
}

F(jint, jxSetMotor, jint h, jint m, jint dir) { CHECK(m, 16); setze(m - 1, dir, 15); return 0; }
F(jint, jxSetMotorEx, jint h, jint m, jint dir, jint v) { CHECK(m, 16); setze(m - 1, dir, v); return 0; }
F(jint, jxGetMotors, jint h) { if (!sieh(h)) return ERR; return outputs; }

F(jint, jxSetMotors, jint h, jint status) {
    if (!sieh(h)) return ERR;
    alle(status, ~0u, ~0u, 0);
    return 0;
}

F(jint, jxSetMotorsEx, jint h, jint status, jint sp, jint sp16) {
    if (!sieh(h)) return ERR;
    alle(status, sp, sp16, 0);
    return 0;
}

F(jint, jxRobMotors, jint h, jint status, jint sp, jint sp16, jint modes) {
    if (!sieh(h)) return ERR;
    alle(status, sp, sp16, modes);
    return 0;
}

F(jint, jxGetModeStatus, jint h, jint m) { CHECK(m, 16); return mode[m - 1]; }
F(jint, jxSetModeStatus, jint h, jint m, jint s) { CHECK(m, 16); mode[m - 1] = s; return 0; }

F(jint, jxSetLamp, jint h, jint n, jint an) {
    CHECK(n, 32);
    outputs = an ? outputs | 1u << (n - 1) : outputs & ~(1u << (n - 1));
    return 0;
}

F(jint, jxSetLampEx, jint h, jint n, jint an, jint power) {
    return Java_soldadex_robo_JavaFish_jxSetLamp(env, obj, h, n, an);
}

static int stepper(jint h, int m1, int m2, int dir, int v) {
    CHECK(m1, 16);
    CHECK(m2, 16);
    setze(m1 - 1, dir, v);
    setze(m2 - 1, dir, v);
    return 0;
}

F(jint, jxStepperV, jint h, jint m1, jint m2, jint v) { return stepper(h, m1, m2, 1, v); } // vorwärts: Left
F(jint, jxStepperZ, jint h, jint m1, jint m2, jint v) { return stepper(h, m1, m2, 2, v); } // zurück: Right

F(jint, jxRobMotor, jint h, jint m, jint dir, jint v, jint count, jint rbmode) {
    CHECK(m, 16);
    lauf(m, dir, v, count, rbmode);
    return 0;
}

F(jint, jxStartMotorSync, jint h, jint m1, jint m2, jint d1, jint d2, jint v, jint count, jint rbmode) {
    CHECK(m1, 16);
    CHECK(m2, 16);
    lauf(m1, d1, v, count, rbmode);
    lauf(m2, d2, v, count, rbmode);
    return 0;
}

F(jint, jxIsMotorReady, jint h, jint ctrId, jint m) { CHECK(m, 16); return mode[m - 1] == 0; }

F(jint, jxAreMotorsReady, jint h, jint ctrId, jint m1, jint m2) {
    CHECK(m1, 16);
    CHECK(m2, 16);
    return mode[m1 - 1] == 0 && mode[m2 - 1] == 0;
}

F(jint, jxGetCounter, jint h, jint n) { CHECK(n, 32); return counter[n - 1]; }
F(jint, jxSetCounter, jint h, jint n, jint c) { CHECK(n, 32); counter[n - 1] = c; return 0; }

F(jint, jxClearCounters, jint h) {
    if (!sieh(h)) return ERR;
    memset(counter, 0, sizeof counter);
    return 0;
}

F(jint, jxGetActDeviceType, jint h) { if (!sieh(h)) return ERR; return ifTyp; }
F(jint, jxGetActDeviceSerialNr, jint h) { if (!sieh(h)) return ERR; return serialNr; }
F(jint, jxGetActDeviceFirmwareNr, jint h) { if (!sieh(h)) return ERR; return FIRMWARE; }

F(jint, jxGetKeyState, jint key) {
    lies();
    return key >= 0 && key < 256 && wert[4][key] != 0;
}

F(jint, jxESC) { return Java_soldadex_robo_JavaFish_jxGetKeyState(env, obj, 27); }
F(jint, jxGetTickCount) { return (jint)tick(); }

F(void, jxSleep, jint ms) {
    struct timespec t = {ms / 1000, ms % 1000 * 1000000L};
    nanosleep(&t, NULL);
}
