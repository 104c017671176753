package app.geometry;

/** An axis-aligned rectangle, edges included, with its midlines. */
public class BoundingBox {
    public final double minX;
    public final double maxX;
    public final double minY;
    public final double maxY;
    public final double midX;
    public final double midY;

    public BoundingBox(double minX, double maxX, double minY, double maxY) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        // E.g. minX 0 and maxX 10 give midX 5. min <= max is assumed and not checked.
        this.midX = (minX + maxX) / 2;
        this.midY = (minY + maxY) / 2;
    }

    public boolean contains(double x, double y) {
        return minX <= x && x <= maxX && minY <= y && y <= maxY;
    }

    public boolean contains(Point point) {
        return contains(point.x, point.y);
    }

    public boolean contains(BoundingBox box) {
        // A box equal to this one counts as contained.
        return box.minX >= minX && box.maxX <= maxX && box.minY >= minY && box.maxY <= maxY;
    }

    public boolean intersects(BoundingBox box) {
        // Edges count: boxes that only touch along a line intersect.
        return box.minX <= maxX && minX <= box.maxX && box.minY <= maxY && minY <= box.maxY;
    }
}
