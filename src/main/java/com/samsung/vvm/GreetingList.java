package com.samsung.vvm;

/**
 * Row of the greeting choice list. Rows are told apart by title, and the adapter finds a row by
 * identity, so equals is not overridden.
 */
public class GreetingList {
    public String title;
    private final String subtitle;
    boolean checked;

    public GreetingList(String title, String subtitle, boolean checked) {
        this.title = title;
        this.subtitle = subtitle;
        this.checked = checked;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
