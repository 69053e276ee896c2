// Stand-in for the contacts library's com.samsung.android.contacts.presetimage.PresetImageUtil; without its preset images it picks one of a few framework colours.
package com.samsung.android.contacts.presetimage;

public class PresetImageUtil {
    private static final int[] CIRCLE_COLORS = {
            android.R.color.holo_blue_light,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light,
            android.R.color.holo_purple
    };

    private PresetImageUtil() {
    }

    // The same contact (by id, or by name when it has no id) always gets the same colour.
    public static int getCirclePresetImage(long id, String name) {
        long key = id > 0 ? id : (name == null ? 0 : name.hashCode());
        return CIRCLE_COLORS[(int) Math.floorMod(key, (long) CIRCLE_COLORS.length)];
    }
}
