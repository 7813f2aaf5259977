/*
 * Stand-in for io.microshow:rxffmpeg (native ffmpeg build, not served by any registry reachable here) (stubs/).
 * A command built word by word; it starts with "ffmpeg -y" as the library's does.
 */
package io.microshow.rxffmpeg;

import java.util.ArrayList;

public class RxFFmpegCommandList extends ArrayList<String> {

    public RxFFmpegCommandList() {
        add("ffmpeg");
        add("-y");
    }

    public RxFFmpegCommandList append(String s) {
        add(s);
        return this;
    }

    public String[] build() {
        return toArray(new String[0]);
    }
}
