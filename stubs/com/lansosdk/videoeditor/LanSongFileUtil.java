/*
 * Stand-in for the LanSong video editor SDK (licensed native library, not served by any registry reachable here) (stubs/).
 * Plain stand-in: keeps the working folder the project sets.
 */
package com.lansosdk.videoeditor;

public class LanSongFileUtil {
    public static String TMP_DIR;

    public static String setFileDir(String dir) {
        TMP_DIR = dir.endsWith("/") ? dir : dir + "/";
        return TMP_DIR;
    }
}
