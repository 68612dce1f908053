/*
 * Stand-in for the thumbnailer native library behind com.sysato.thumb.VideoThumb, which can't be
 * had here. Each call hands on to Debian's ffprobe or ffmpeg, run without a shell:
 * the duration in whole seconds, the size and rotation of the first video stream, one frame as
 * raw RGB_565 pixels, and a PNG thumbnail at a percent of the duration.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/wait.h>

/* Runs argv, returns what it printed (NUL-terminated, *len bytes) or NULL; the caller frees it. */
static char *run(char *const argv[], size_t *len) {
    int fd[2];
    if (pipe(fd) != 0) return NULL;
    pid_t pid = fork();
    if (pid < 0) return NULL;
    if (pid == 0) {
        dup2(fd[1], 1);
        close(fd[0]);
        close(fd[1]);
        execvp(argv[0], argv);
        _exit(127);
    }
    close(fd[1]);
    size_t cap = 4096, n = 0;
    char *buf = malloc(cap + 1);
    ssize_t r;
    while ((r = read(fd[0], buf + n, cap - n)) > 0) {
        n += r;
        if (n == cap) {
            cap *= 2;
            buf = realloc(buf, cap + 1);
        }
    }
    close(fd[0]);
    int status;
    waitpid(pid, &status, 0);
    if (!WIFEXITED(status) || WEXITSTATUS(status) != 0) {
        free(buf);
        return NULL;
    }
    buf[n] = 0;
    if (len) *len = n;
    return buf;
}

static char *probe(const char *path, const char *entries, const char *stream) {
    char *argv[] = {"ffprobe", "-v", "error", "-select_streams", (char *) stream, "-show_entries",
                    (char *) entries, "-of", "default=noprint_wrappers=1:nokey=1", (char *) path, NULL};
    return run(argv, NULL);
}

static double duration_of(const char *path) {
    char *out = probe(path, "format=duration", "v:0");
    double d = out ? atof(out) : -1;
    free(out);
    return d;
}

static int stream_int(const char *path, const char *entry) {
    char *out = probe(path, entry, "v:0");
    int v = out && *out ? atoi(out) : 0;
    free(out);
    return v;
}

static int rotation_of(const char *path) {
    int r = stream_int(path, "stream_tags=rotate");
    if (r == 0) {
        /* a display matrix gives the counter-clockwise angle */
        r = (360 - stream_int(path, "stream_side_data=rotation")) % 360;
    }
    return (r % 360 + 360) % 360;
}

static const char *video_path(JNIEnv *env, jobject self, jstring *holder) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID fid = (*env)->GetFieldID(env, cls, "mVideoPath", "Ljava/lang/String;");
    *holder = (jstring) (*env)->GetObjectField(env, self, fid);
    return *holder ? (*env)->GetStringUTFChars(env, *holder, NULL) : NULL;
}

#define WITH_PATH(expr)                                          \
    jstring holder;                                              \
    const char *path = video_path(env, self, &holder);           \
    if (!path) return -1;                                        \
    jint result = (expr);                                        \
    (*env)->ReleaseStringUTFChars(env, holder, path);            \
    return result;

JNIEXPORT jint JNICALL Java_com_sysato_thumb_VideoThumb_init(JNIEnv *env, jobject self, jstring jpath) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    int ok = duration_of(path) >= 0 && stream_int(path, "stream=width") > 0;
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return ok ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_sysato_thumb_VideoThumb_getDuration(JNIEnv *env, jobject self) {
    WITH_PATH((jint) duration_of(path))
}

JNIEXPORT jint JNICALL Java_com_sysato_thumb_VideoThumb_getVideoWidth(JNIEnv *env, jobject self) {
    WITH_PATH(stream_int(path, "stream=width"))
}

JNIEXPORT jint JNICALL Java_com_sysato_thumb_VideoThumb_getVideoHeight(JNIEnv *env, jobject self) {
    WITH_PATH(stream_int(path, "stream=height"))
}

JNIEXPORT jint JNICALL Java_com_sysato_thumb_VideoThumb_getVideoRotate(JNIEnv *env, jobject self) {
    WITH_PATH(rotation_of(path))
}

/* One frame at the given second, unrotated, as RGB_565 little-endian pixels. */
JNIEXPORT jobject JNICALL Java_com_sysato_thumb_VideoThumb_generateThumbnail__F(JNIEnv *env, jobject self, jfloat seconds) {
    jstring holder;
    const char *path = video_path(env, self, &holder);
    if (!path) return NULL;
    int width = stream_int(path, "stream=width"), height = stream_int(path, "stream=height");
    int rotate = rotation_of(path);
    char ss[32];
    snprintf(ss, sizeof ss, "%.3f", seconds);
    char *argv[] = {"ffmpeg", "-v", "error", "-noautorotate", "-ss", ss, "-i", (char *) path, "-frames:v", "1",
                    "-f", "rawvideo", "-pix_fmt", "rgb565le", "-", NULL};
    size_t n = 0;
    char *pixels = width > 0 && height > 0 ? run(argv, &n) : NULL;
    (*env)->ReleaseStringUTFChars(env, holder, path);
    if (!pixels || n < (size_t) width * height * 2) {
        free(pixels);
        return NULL;
    }
    jbyteArray data = (*env)->NewByteArray(env, width * height * 2);
    (*env)->SetByteArrayRegion(env, data, 0, width * height * 2, (jbyte *) pixels);
    free(pixels);
    jclass cls = (*env)->FindClass(env, "com/sysato/thumb/ThumbBmp");
    jobject bmp = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "([B)V"), data);
    (*env)->SetIntField(env, bmp, (*env)->GetFieldID(env, cls, "width", "I"), width);
    (*env)->SetIntField(env, bmp, (*env)->GetFieldID(env, cls, "height", "I"), height);
    (*env)->SetIntField(env, bmp, (*env)->GetFieldID(env, cls, "rotate", "I"), rotate);
    (*env)->SetIntField(env, bmp, (*env)->GetFieldID(env, cls, "lineSize", "I"), width * 2);
    return bmp;
}

/* A PNG of the frame at percent of the duration, quality pixels wide; 0 on success. */
JNIEXPORT jint JNICALL Java_com_sysato_thumb_VideoThumb_generateThumbnail__IILjava_lang_String_2Ljava_lang_String_2(
        JNIEnv *env, jclass cls, jint percent, jint quality, jstring jin, jstring jout) {
    const char *in = (*env)->GetStringUTFChars(env, jin, NULL);
    const char *out = (*env)->GetStringUTFChars(env, jout, NULL);
    double duration = duration_of(in);
    int result = -1;
    if (duration >= 0) {
        char ss[32], vf[64];
        double at = duration * percent / 100.0;
        snprintf(ss, sizeof ss, "%.3f", at > duration - 0.1 ? (duration > 0.1 ? duration - 0.1 : 0) : at);
        snprintf(vf, sizeof vf, "scale=%d:-2", quality);
        char *argv[] = {"ffmpeg", "-y", "-v", "error", "-ss", ss, "-i", (char *) in, "-frames:v", "1",
                        "-vf", vf, (char *) out, NULL};
        char *printed = run(argv, NULL);
        result = printed && access(out, R_OK) == 0 ? 0 : -1;
        free(printed);
    }
    (*env)->ReleaseStringUTFChars(env, jin, in);
    (*env)->ReleaseStringUTFChars(env, jout, out);
    return result;
}
