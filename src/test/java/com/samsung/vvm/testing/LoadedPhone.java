package com.samsung.vvm.testing;

/**
 * A dual-SIM phone with a CCT SIM loaded in each slot (sub ids 1 and 2, numbers 555123456x): use
 * with {@code @Config(application = LoadedPhone.TwoCctSims.class)}.
 */
public final class LoadedPhone {
    public static final String NUMBER = "555123456";

    private LoadedPhone() {
    }

    public static class TwoCctSims extends PhoneApp {
        public TwoCctSims() {
            super(() -> {
                for (int slot = 0; slot < 2; slot++) {
                    SimCard.insert(slot, slot + 1, "311480", "CCT", NUMBER + slot);
                }
            });
        }
    }
}
