/*
 * The native library "run" behind com.galnolia.runtogether.utils.JNITool.
 *
 * encrypt/decrypt: the text's bytes XOR the fixed key K, as lowercase hex, and back.
 * encryptWithKey: the text's bytes XOR the given key, as lowercase hex.
 * createSign: encrypt(value + token); the app sends the md5 of it.
 * The server reads the same protocol back with the token the app keeps.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static const char K[] = "RunTogether";

static jstring xor_hex(JNIEnv *env, const char *text, size_t len, const char *key, size_t key_len) {
    static const char digits[] = "0123456789abcdef";
    char *out = malloc(len * 2 + 1);
    size_t i;
    for (i = 0; i < len; i++) {
        unsigned char b = (unsigned char) text[i] ^ (key_len ? (unsigned char) key[i % key_len] : 0);
        out[2 * i] = digits[b >> 4];
        out[2 * i + 1] = digits[b & 15];
    }
    out[len * 2] = 0;
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

static int hex_value(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return 0;
}

JNIEXPORT jstring JNICALL
Java_com_galnolia_runtogether_utils_JNITool_encrypt(JNIEnv *env, jclass clazz, jstring text) {
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    jstring result = xor_hex(env, chars, strlen(chars), K, strlen(K));
    (*env)->ReleaseStringUTFChars(env, text, chars);
    return result;
}

JNIEXPORT jstring JNICALL
Java_com_galnolia_runtogether_utils_JNITool_encryptWithKey(JNIEnv *env, jclass clazz, jstring text, jstring key) {
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    const char *key_chars = (*env)->GetStringUTFChars(env, key, NULL);
    jstring result = xor_hex(env, chars, strlen(chars), key_chars, strlen(key_chars));
    (*env)->ReleaseStringUTFChars(env, key, key_chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    return result;
}

JNIEXPORT jstring JNICALL
Java_com_galnolia_runtogether_utils_JNITool_decrypt(JNIEnv *env, jclass clazz, jstring hex) {
    const char *chars = (*env)->GetStringUTFChars(env, hex, NULL);
    size_t len = strlen(chars) / 2, key_len = strlen(K), i;
    char *out = malloc(len + 1);
    for (i = 0; i < len; i++) {
        out[i] = (char) ((hex_value(chars[2 * i]) << 4 | hex_value(chars[2 * i + 1])) ^ K[i % key_len]);
    }
    out[len] = 0;
    (*env)->ReleaseStringUTFChars(env, hex, chars);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

JNIEXPORT jstring JNICALL
Java_com_galnolia_runtogether_utils_JNITool_createSign(JNIEnv *env, jclass clazz, jstring token, jstring value) {
    const char *token_chars = (*env)->GetStringUTFChars(env, token, NULL);
    const char *value_chars = (*env)->GetStringUTFChars(env, value, NULL);
    size_t token_len = strlen(token_chars), value_len = strlen(value_chars);
    char *joined = malloc(token_len + value_len + 1);
    memcpy(joined, value_chars, value_len);
    memcpy(joined + value_len, token_chars, token_len + 1);
    (*env)->ReleaseStringUTFChars(env, value, value_chars);
    (*env)->ReleaseStringUTFChars(env, token, token_chars);
    jstring result = xor_hex(env, joined, value_len + token_len, K, strlen(K));
    free(joined);
    return result;
}
