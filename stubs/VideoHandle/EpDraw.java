/*
 * Stand-in for the EpMedia library (package VideoHandle; native ffmpeg build, not served by any registry reachable here) (stubs/).
 * A picture laid over the video: its file, position, size, and the seconds between which it shows.
 */
package VideoHandle;

public class EpDraw {
    final String picPath;
    final int picX;
    final int picY;
    final float picWidth;
    final float picHeight;
    final boolean isAnimation;
    final int start;
    final int end;

    public EpDraw(String picPath, int picX, int picY, float picWidth, float picHeight, boolean isAnimation, int start, int end) {
        this.picPath = picPath;
        this.picX = picX;
        this.picY = picY;
        this.picWidth = picWidth;
        this.picHeight = picHeight;
        this.isAnimation = isAnimation;
        this.start = start;
        this.end = end;
    }
}
