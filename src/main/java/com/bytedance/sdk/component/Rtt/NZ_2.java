/*
 * Declares a callback with two overloads, one taking no argument and one taking an int.
 */
package com.bytedance.sdk.component.Rtt;

public class NZ_2 {
    /**
     * Told by MI when the page navigates or a listed URL is requested, and when a page starts, with
     * the history position plus one.
     */
    public interface NZ {
        void NZ();

        void NZ(int historyIndex);
    }
}
