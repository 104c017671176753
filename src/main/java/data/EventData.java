package data;

/**
 * Three values handed back together: an entry with its two detail groups, or a list with its
 * filtered and total counts.
 */
public class EventData<A, B, C> {
    /**
     * No null checks: any of the three values may be null.
     */
    public final A first;
    public final B second;
    public final C third;

    public EventData(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
