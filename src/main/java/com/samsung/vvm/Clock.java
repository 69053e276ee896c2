package com.samsung.vvm;

/**
 * The source of the current time, in wall-clock milliseconds. Code that judges time takes it from
 * here, so a test can hand in a clock of its own.
 */
public class Clock {
    public static final Clock INSTANCE = new Clock();

    protected Clock() {
    }

    public long getTime() {
        return System.currentTimeMillis();
    }
}
