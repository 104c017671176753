package quanovex.biz.noservice.service;

import java.util.Comparator;

/**
 * Orders SIM infos by slot.
 */
class SlotComparator implements Comparator<SimCardInfo> {
    @Override
    public int compare(SimCardInfo first, SimCardInfo second) {
        // Integer.compare cannot overflow the way subtracting slot indexes could.
        return Integer.compare(first.getSlotIndex(), second.getSlotIndex());
    }
}
