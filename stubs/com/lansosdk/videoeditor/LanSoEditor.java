/*
 * Stand-in for the LanSong video editor SDK (licensed native library, not served by any registry reachable here) (stubs/).
 * Plain stand-in: the project only initialises it; the video work itself is done with ffmpeg (io.microshow.rxffmpeg, VideoHandle).
 */
package com.lansosdk.videoeditor;

import android.content.Context;

public class LanSoEditor {

    public static void initSDK(Context context, String str) {
    }
}
