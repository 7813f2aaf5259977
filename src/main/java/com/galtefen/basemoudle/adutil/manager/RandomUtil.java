package com.galtefen.basemoudle.adutil.manager;

import java.util.Random;

public class RandomUtil {

    // returns a value in 1..range
    public static int getRandom(int range) {
        Random random = new Random();
        int rand = random.nextInt(range);
        int ran = rand % (range - 1 + 1) + 1;
        return ran;
    }
}
