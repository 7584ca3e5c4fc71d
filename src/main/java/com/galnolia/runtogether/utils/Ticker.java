/*
 * Counts seconds on one background thread and calls every listener's onTick after each one-second
 * sleep while running. setRunning(true) starts the thread on first use and notifies it out of its
 * wait; setRunning(false) interrupts it, so a pending sleep ends early without counting. Listeners
 * run on the ticker thread, and elapsedSeconds keeps accumulating across pauses.
 */
package com.galnolia.runtogether.utils;

import java.util.ArrayList;

public final class Ticker {
    public ArrayList<TickListener> listeners = new ArrayList<>();
    int elapsedSeconds = 0;
    volatile boolean running;
    /**
     * Read only by the outer loop, so clearing it ends the thread only after the inner loop exits
     * and any wait is woken.
     */
    public boolean keepAlive = true;
    final TickThread thread = new TickThread();

    public final void setRunning(boolean running) {
        // Repeated calls with the same value do nothing, so start, notify and interrupt happen
        // only on a change.
        if (running == this.running)
            return;
        this.running = running;
        if (running) {
            if (!thread.isAlive()) {
                thread.start();
            }
            synchronized (thread) {
                // notify requires holding the thread's monitor, the same one the wait in run uses.
                thread.notify();
            }
        } else {
            thread.interrupt();
        }
    }

    private final class TickThread extends Thread {
        @Override
        public final void run() {
            while (keepAlive) {
                while (running) {
                    try {
                        sleep(1000);
                        // Counted only after a full sleep; an interrupt skips both the increment
                        // and the callbacks.
                        elapsedSeconds++;
                        for (TickListener listener : listeners) {
                            listener.onTick();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // thread is this object, so wait() holds the required monitor and pairs with
                // notify() in setRunning. A resume that came before this point is not waited for.
                synchronized (thread) {
                    try {
                        if (!running) {
                            wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public interface TickListener {
        void onTick();
    }
}
