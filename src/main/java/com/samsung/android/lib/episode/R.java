package com.samsung.android.lib.episode;

public final class R {

    private R() {
    }

    public static final class raw {
        public static final int action_key_map = 2131755008;

        private raw() {
        }
    }
}
