/*
 * Holds the calendar provider authority string as a constant.
 */
package com.samsung.vvm.common;

public class CalendarProviderStub {
    static public final String AUTHORITY = "com.android.calendar";

}
