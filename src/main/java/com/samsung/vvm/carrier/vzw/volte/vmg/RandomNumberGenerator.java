/*
 * Supplies random integers through one shared instance: getInt calls nextInt(1000), which returns
 * 0 to 999, and adds one, so results run from 1 to 1000.
 */
package com.samsung.vvm.carrier.vzw.volte.vmg;

import java.util.Random;

public class RandomNumberGenerator {

    private static int bound = 1000;

    private static Random random = null;

    private static RandomNumberGenerator instance;

    private RandomNumberGenerator() {
        random = new Random();
    }

    public static RandomNumberGenerator getInstance() {
        if (instance != null)
            return instance;
        instance = new RandomNumberGenerator();
        return instance;
    }

    public int getInt() {
        if (random == null)
            random = new Random();
        return random.nextInt(bound) + 1;
    }
}
