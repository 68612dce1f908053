/*
 * Stand-in for the site native library behind com.sysato.script.ScriptUtils, which can't be had
 * here. It runs a site script with Debian's Lua 5.4 and reads what ScriptUtils expects back:
 * the urls, then their durations in seconds, then the suffix last; the headers; one segment's url.
 *
 * A site script defines:
 *   get_urls(autoswitch, flv, m3u8) -> urls (a list), durations (a list of seconds), suffix
 *   headers                          -> an optional list of alternating names and values
 *   get_segment_url(index)           -> an optional function giving segment index's url (index
 *                                       counts from 0); without it a segment has no url
 * The global ghttp is true when the caller asks for it.
 */
#include <jni.h>
#include <lua.h>
#include <lauxlib.h>
#include <lualib.h>
#include <stdlib.h>

#define MAX_STATES 256

static lua_State *states[MAX_STATES];

static lua_State *state_of(jint handle) {
    return handle > 0 && handle <= MAX_STATES ? states[handle - 1] : NULL;
}

JNIEXPORT jint JNICALL Java_com_sysato_script_ScriptUtils_nativeDoString(JNIEnv *env, jclass cls, jstring jscript,
                                                                         jboolean ghttp) {
    int slot = 0;
    while (slot < MAX_STATES && states[slot]) slot++;
    if (slot == MAX_STATES) return 0;
    lua_State *L = luaL_newstate();
    luaL_openlibs(L);
    lua_pushboolean(L, ghttp);
    lua_setglobal(L, "ghttp");
    const char *script = (*env)->GetStringUTFChars(env, jscript, NULL);
    int failed = luaL_dostring(L, script);
    (*env)->ReleaseStringUTFChars(env, jscript, script);
    if (failed) {
        lua_close(L);
        return 0;
    }
    states[slot] = L;
    return slot + 1;
}

/* The strings of the list at index; NULL entries for values that are not strings. */
static jobjectArray list_to_array(JNIEnv *env, lua_State *L, int index) {
    int n = (int) luaL_len(L, index);
    jobjectArray array = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 1; i <= n; i++) {
        lua_geti(L, index, i);
        if (lua_isstring(L, -1)) {
            jstring s = (*env)->NewStringUTF(env, lua_tostring(L, -1));
            (*env)->SetObjectArrayElement(env, array, i - 1, s);
            (*env)->DeleteLocalRef(env, s);
        }
        lua_pop(L, 1);
    }
    return array;
}

JNIEXPORT jobjectArray JNICALL Java_com_sysato_script_ScriptUtils_nativeGetUrls(JNIEnv *env, jclass cls, jint handle,
                                                                              jboolean autoswitch, jboolean flv,
                                                                              jboolean m3u8) {
    lua_State *L = state_of(handle);
    if (!L || lua_getglobal(L, "get_urls") != LUA_TFUNCTION) {
        if (L) lua_pop(L, 1);
        return NULL;
    }
    lua_pushboolean(L, autoswitch);
    lua_pushboolean(L, flv);
    lua_pushboolean(L, m3u8);
    if (lua_pcall(L, 3, 3, 0) != LUA_OK) {
        lua_pop(L, 1);
        return NULL;
    }
    /* stack: urls, durations, suffix */
    int n = lua_istable(L, -3) ? (int) luaL_len(L, -3) : 0;
    jobjectArray result = (*env)->NewObjectArray(env, 2 * n + 1, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int list = 0; list < 2; list++) {
        int index = list == 0 ? -3 : -2;
        for (int i = 1; i <= n; i++) {
            if (lua_istable(L, index)) {
                lua_geti(L, index, i);
                if (lua_isstring(L, -1)) {
                    jstring s = (*env)->NewStringUTF(env, lua_tostring(L, -1));
                    (*env)->SetObjectArrayElement(env, result, list * n + i - 1, s);
                    (*env)->DeleteLocalRef(env, s);
                }
                lua_pop(L, 1);
            }
        }
    }
    if (lua_isstring(L, -1)) {
        (*env)->SetObjectArrayElement(env, result, 2 * n, (*env)->NewStringUTF(env, lua_tostring(L, -1)));
    }
    lua_pop(L, 3);
    return result;
}

JNIEXPORT jobjectArray JNICALL Java_com_sysato_script_ScriptUtils_nativeGetHeaders(JNIEnv *env, jclass cls,
                                                                                 jint handle) {
    lua_State *L = state_of(handle);
    if (!L) return NULL;
    lua_getglobal(L, "headers");
    jobjectArray headers = lua_istable(L, -1) ? list_to_array(env, L, -1) : NULL;
    lua_pop(L, 1);
    return headers;
}

JNIEXPORT jstring JNICALL Java_com_sysato_script_ScriptUtils_nativeGetSegmentUrl(JNIEnv *env, jclass cls, jint handle,
                                                                               jint index) {
    lua_State *L = state_of(handle);
    if (!L || lua_getglobal(L, "get_segment_url") != LUA_TFUNCTION) {
        if (L) lua_pop(L, 1);
        return NULL;
    }
    lua_pushinteger(L, index);
    if (lua_pcall(L, 1, 1, 0) != LUA_OK || !lua_isstring(L, -1)) {
        lua_pop(L, 1);
        return NULL;
    }
    jstring url = (*env)->NewStringUTF(env, lua_tostring(L, -1));
    lua_pop(L, 1);
    return url;
}

JNIEXPORT void JNICALL Java_com_sysato_script_ScriptUtils_nativeCloseState(JNIEnv *env, jclass cls, jint handle) {
    lua_State *L = state_of(handle);
    if (L) {
        lua_close(L);
        states[handle - 1] = NULL;
    }
}
