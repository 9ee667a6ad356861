/*
 * Returns a new, empty, mutable ArrayList of Object on each call.
 */
package com.project.mirrorcore;

import java.util.ArrayList;

public final class ListFactory {
    public static ArrayList<Object> createList() {
        ArrayList<Object> list = new ArrayList<>();
        list.size();
        return list;
    }
}
