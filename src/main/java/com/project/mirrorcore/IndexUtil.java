/*
 * Brings index into range by taking it modulo max(lowerBound, size); an empty list with bound 1
 * gives 0.
 */
package com.project.mirrorcore;

import java.util.ArrayList;

public final class IndexUtil {
    public static int wrapIndex(ArrayList list, int lowerBound, int index) {
        int base = Math.max(lowerBound, list.size());
        return index % base;
    }
}
