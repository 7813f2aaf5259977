/*
 * Stand-in for the EpMedia library (package VideoHandle; native ffmpeg build, not served by any registry reachable here) (stubs/).
 * A video and the edits the project asks for: pictures drawn over it (addDraw) and rotation (with optional mirror).
 */
package VideoHandle;

import java.util.ArrayList;
import java.util.List;

public class EpVideo {
    final String videoPath;
    final List<EpDraw> epDraws = new ArrayList<>();
    int rotation;
    boolean mirror;

    public EpVideo(String videoPath) {
        this.videoPath = videoPath;
    }

    public EpVideo addDraw(EpDraw epDraw) {
        epDraws.add(epDraw);
        return this;
    }

    public EpVideo rotation(int rotation, boolean isMirror) {
        this.rotation = rotation;
        this.mirror = isMirror;
        return this;
    }
}
