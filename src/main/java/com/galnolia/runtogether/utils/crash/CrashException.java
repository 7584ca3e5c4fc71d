/*
 * Unchecked, so any code can throw it without a throws clause, and CrashHandler tells it apart by
 * its type alone.
 */
package com.galnolia.runtogether.utils.crash;

/**
 * Thrown on purpose to reach developer mode. CrashHandler opens DeveloperModeActivity for it
 * instead of letting the app crash.
 */
public final class CrashException extends RuntimeException {
    public CrashException(String message) {
        super(message);
    }
}
