package app.geometry;

/** A point in the plane of a {@link app.spatial.QuadTree}. */
public class Point {
    public final double x;
    public final double y;

    /**
     * Coordinates are final, so a point cannot change after construction.
     */
    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
