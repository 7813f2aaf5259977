/*
 * Stand-in for ab.umimagemarklib (image-mark library, not served by any registry reachable here) (stubs/).
 * A mark on an ImageMark: its shape, its LayerBean (first corners, stroke) and the rectangle it covers now.
 */
package ab.umimagemarklib;

import android.graphics.RectF;

import ab.umimagemarklib.bean.LayerBean;

public abstract class Mark {

    public enum Shape {
        RECT
    }

    private final Shape shape;
    private LayerBean layerBean;
    final RectF bounds = new RectF();

    protected Mark(Shape shape) {
        this.shape = shape;
    }

    public LayerBean getLayerBean() {
        return layerBean;
    }

    public void setLayerBean(LayerBean layerBean) {
        this.layerBean = layerBean;
    }
}
