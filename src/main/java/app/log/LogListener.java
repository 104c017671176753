package app.log;

/**
 * Callbacks for list state; onPositionChanged receives an index.
 */
public interface LogListener {
    void onEmpty();

    void onPositionChanged(int i);

    void onRefresh();

    void onSelectionChanged();
}
