/*
 * Indexes items by their point position in a region quadtree so that rectangular range queries can
 * skip whole areas. insert drops items outside the root bounds; insertAt then walks down by
 * comparing against each node's midpoints until it reaches a leaf. A leaf holding more than 50
 * items below depth 40 splits into four children and reinserts its items into them. query visits
 * only nodes whose bounds intersect the range. It adds a leaf's items wholesale when the range
 * covers the leaf and tests each item otherwise. Only leaves hold items; a node that has children
 * keeps items null.
 */
package app.spatial;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.geometry.BoundingBox;
import app.geometry.Point;

public class QuadTree {
    public interface QuadTreeItem {
        Point getPosition();
    }

    private final BoundingBox bounds;
    
    /**
     * Created lazily on the first insert; as a LinkedHashSet it ignores an item already present
     * and keeps insertion order for reinsertion and query results.
     */
    private Set<QuadTreeItem> items;
    
    /**
     * Null for a leaf; otherwise four children in the order low-x/low-y, high-x/low-y,
     * low-x/high-y, high-x/high-y, matching the indexes insertAt chooses.
     */
    private List<QuadTree> children = null;
    private final int depth;


    public QuadTree(double minX, double maxX, double minY, double maxY) {
        this(new BoundingBox(minX, maxX, minY, maxY));
    }

    public QuadTree(BoundingBox bounds) {
        this(bounds, 0);
    }

    private QuadTree(BoundingBox bounds, int depth) {
        this.bounds = bounds;
        this.depth = depth;
    }

    private QuadTree(double minX, double maxX, double minY, double maxY, int depth) {
        this(new BoundingBox(minX, maxX, minY, maxY), depth);
    }
    private void insertAt(double x, double y, QuadTreeItem item) {
        if (children != null) {
            // A point exactly on a midline goes to the higher half: x equal to midX picks child 1
            // or 3.
            if (y < bounds.midY) {
                if (x < bounds.midX) {
                    children.get(0).insertAt(x, y, item);
                } else {
                    children.get(1).insertAt(x, y, item);
                }
            } else {
                if (x < bounds.midX) {
                    children.get(2).insertAt(x, y, item);
                } else {
                    children.get(3).insertAt(x, y, item);
                }
            }
            return;
        }

        if (items == null) {
            items = new LinkedHashSet<>();
        }
        items.add(item);

        // The 51st item in a depth-0 leaf triggers a split; at depth 40 a leaf grows without
        // limit, which stops endless splitting when many items share one point.
        if (items.size() > 50 && depth < 40) {
            subdivide();
        }
    }

    private void collectInRange(BoundingBox range, Collection<QuadTreeItem> results) {
        if (!bounds.intersects(range)) return;

        if (children != null) {
            for (QuadTree child : children) {
                child.collectInRange(range, results);
            }
        } else if (items != null) {
            if (range.contains(bounds)) {
                results.addAll(items);
            } else {
                for (QuadTreeItem item : items) {
                    if (range.contains(item.getPosition())) {
                        results.add(item);
                    }
                }
            }
        }
    }

    // Splits this node into four quadrants and moves its items into them
    private void subdivide() {
        children = new ArrayList<>(4);
        children.add(new QuadTree(bounds.minX, bounds.midX, bounds.minY, bounds.midY, depth + 1));
        children.add(new QuadTree(bounds.midX, bounds.maxX, bounds.minY, bounds.midY, depth + 1));
        children.add(new QuadTree(bounds.minX, bounds.midX, bounds.midY, bounds.maxY, depth + 1));
        children.add(new QuadTree(bounds.midX, bounds.maxX, bounds.midY, bounds.maxY, depth + 1));

        // items is nulled before reinserting; children is already set, so each insertAt call takes
        // the children branch and sends the item down.
        Set<QuadTreeItem> itemsToRedistribute = items;
        items = null;

        for (QuadTreeItem item : itemsToRedistribute) {
            insertAt(item.getPosition().x, item.getPosition().y, item);
        }
    }

    public void insert(QuadTreeItem item) {
        Point position = item.getPosition();
        // Items outside the root bounds are not stored anywhere.
        if (bounds.contains(position.x, position.y)) {
            insertAt(position.x, position.y, item);
        }
    }

    /**
     * Children are dropped, and a leaf's item set is emptied but kept for reuse.
     */
    public void clear() {
        children = null;
        if (items != null) {
            items.clear();
        }
    }


    /**
     * A new list is built on each call; it is empty when the range misses the root bounds.
     */
    public Collection<QuadTreeItem> query(BoundingBox range) {
        List<QuadTreeItem> results = new ArrayList<>();
        collectInRange(range, results);
        return results;
    }

}
