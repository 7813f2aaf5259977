/*
 * Stand-in for libyuv's Java wrapper (native library, not served by any registry reachable here) (stubs/).
 * Plain stand-in: there is no native part to load.
 */
package com.libyuv;

public class LibyuvUtil {

    public static void loadLibrary() {
    }
}
