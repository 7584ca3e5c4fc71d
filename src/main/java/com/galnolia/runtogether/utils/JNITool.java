/*
 * Declares string encryption, decryption and signing functions implemented in the native "run"
 * library, which is loaded when the class first initializes.
 */
package com.galnolia.runtogether.utils;

public class JNITool {
    public static native String encrypt(String text);

    public static native String encryptWithKey(String text,String key);

    public static native String decrypt(String hex);

    static {
        System.loadLibrary("run");
    }

    public static native String createSign(String token, String value);

}
