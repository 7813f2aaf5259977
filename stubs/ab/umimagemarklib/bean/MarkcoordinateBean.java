/*
 * Stand-in for ab.umimagemarklib (image-mark library, not served by any registry reachable here) (stubs/).
 * Where a mark lies: its top-left corner (x0, y0) and size (w, h) in the mark view's pixels.
 */
package ab.umimagemarklib.bean;

public class MarkcoordinateBean {
    private final float x0;
    private final float y0;
    private final float w;
    private final float h;

    public MarkcoordinateBean(float x0, float y0, float w, float h) {
        this.x0 = x0;
        this.y0 = y0;
        this.w = w;
        this.h = h;
    }

    public float getX0() {
        return x0;
    }

    public float getY0() {
        return y0;
    }

    public float getW() {
        return w;
    }

    public float getH() {
        return h;
    }
}
