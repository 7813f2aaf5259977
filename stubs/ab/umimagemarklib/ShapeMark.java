/*
 * Stand-in for ab.umimagemarklib (image-mark library, not served by any registry reachable here) (stubs/).
 * A rectangle mark.
 */
package ab.umimagemarklib;

public class ShapeMark extends Mark {

    public ShapeMark(Shape shape) {
        super(shape);
    }
}
