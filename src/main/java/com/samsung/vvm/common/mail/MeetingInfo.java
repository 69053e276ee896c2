/*
 * Defines short string keys for meeting attributes: UID, organizer email, start, end and stamp
 * times, the all-day flag, title, location, and whether a response is requested.
 */
package com.samsung.vvm.common.mail;

public class MeetingInfo {

    // MeetingInfo fields
    public static final String MEETING_UID = "UID";
    public static final String MEETING_ORGANIZER_EMAIL = "ORGMAIL";
    public static final String MEETING_DTSTART = "DTSTART";
    public static final String MEETING_DTEND = "DTEND";
    public static final String MEETING_ALL_DAY = "ALLDAY";
    public static final String MEETING_TITLE = "TITLE";
    public static final String MEETING_LOCATION = "LOC";
    public static final String MEETING_DTSTAMP = "DTSTAMP";
    public static final String MEETING_RESPONSE_REQUESTED = "RESPONSE";
}
