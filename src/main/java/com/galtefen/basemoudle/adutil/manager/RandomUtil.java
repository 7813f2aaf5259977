package com.galtefen.basemoudle.adutil.manager;

import java.util.Random;

public class RandomUtil {

    // returns a value in 1..range, or 0 when range is 0 (both weights 0: both networks off)
    public static int getRandom(int range) {
        if (range <= 0) return 0;
        Random random = new Random();
        int rand = random.nextInt(range);
        // rand is already below range, so the modulo leaves it unchanged and only the +1 shifts
        // it.
        int ran = rand % (range - 1 + 1) + 1;
        return ran;
    }
}
