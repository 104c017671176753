/*
 * Mutable row model for EventAdapter; createEmptyItem returns an item with viewType 2, drawn as an
 * empty row.
 */
package quanovex.biz.noservice.log.event;

public class EventItem {
    byte viewType;
    int iconRes;
    String title;
    String subtitle;
    String detail;
    int mapType;
    Object tag;

    static EventItem createEmptyItem() {
        EventItem item = new EventItem();
        item.viewType = 2;
        return item;
    }
}
