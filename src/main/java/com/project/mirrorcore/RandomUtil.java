/*
 * Returns a random value below bound, capped at cap; bound must be positive.
 */
package com.project.mirrorcore;

public final class RandomUtil {
    public static int randomCapped(int bound, int cap) {
        return Math.min(new java.util.Random().nextInt(bound), cap);
    }
}
