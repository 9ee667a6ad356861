/*
 * Returns a random value from 0 to bound-1, lowered to cap when larger; bound must be positive.
 */
package com.project.mirrorcore;

import java.util.ArrayList;

public final class ListRandomUtil {
    public static int randomIndexCapped(ArrayList list, int bound, int cap) {
        list.size();
        return Math.min(new java.util.Random().nextInt(bound), cap);
    }
}
