/*
 * A plain mutable record that CrashHandler fills and LocalStore returns; toString gives the date
 * line, then the information block, then the stack trace, which is the form LogFiles writes out.
 */
package com.galnolia.runtogether.utils.crash;

/**
 * One stored crash: the stack trace, the device and app information, and when it happened.
 */
public final class CrashReport {
    public String exception;
    public String information;
    /**
     * Local time as 'YYYY-MM-DD HH:MM:SS', the format of the log table's date column.
     */
    public String date;

    public CrashReport(String exception, String information, String date) {
        this.exception = exception;
        this.information = information;
        this.date = date;
    }

    @Override
    public String toString() {
        return date + "\n" + information + "\n" + exception;
    }
}
