/*
 * Sums the counts held in a SparseIntArray into a Totals of three running sums: one over all keys,
 * and two over keys above fixed thresholds. Totals.minus then gives the change between two such
 * snapshots.
 */
package app.counts;

import android.util.SparseIntArray;

public abstract class SparseCounts {

    public static Totals summarize(SparseIntArray[] values) {
        int total = 0;
        int overSixteen = 0;
        int overSevenHundred = 0;
        // A null array or a null first element leaves all three sums at zero. Only values[0] is
        // read, and any later elements are ignored.
        if (values != null) {
            SparseIntArray currentValue = values[0];
            if (currentValue != null) {
                int size = currentValue.size();
                for (int i = 0; i < size; i++) {
                    int keyValue = currentValue.keyAt(i);
                    int value = currentValue.valueAt(i);
                    total += value;
                    // The thresholds nest. Keys 10→3, 20→5 and 800→2 give total 10, overSixteen 7
                    // and overSevenHundred 2, because key 800 counts in both buckets.
                    if (keyValue > 700) {
                        overSevenHundred += value;
                    }
                    if (keyValue > 16) {
                        overSixteen += value;
                    }
                }
            }
        }
        return new Totals(total, overSixteen, overSevenHundred);
    }


    public static class Totals {
        int total;
        int overSixteen;
        int overSevenHundred;

        public Totals(int total, int overSixteen, int overSevenHundred) {
            this.total = total;
            this.overSixteen = overSixteen;
            this.overSevenHundred = overSevenHundred;
        }

        /**
         * Subtracts field by field, so (10, 7, 2) minus (4, 3, 0) gives (6, 4, 2).
         */
        public Totals minus(Totals other) {
            int diffTotals = total - other.getTotal();
            int diffOverSixteen = overSixteen - other.getOverSixteen();
            int diffOverSevenHundred = overSevenHundred - other.getOverSevenHundred();
            return new Totals(diffTotals, diffOverSixteen, diffOverSevenHundred);
        }

        public int getOverSevenHundred() {
            return overSevenHundred;
        }

        public int getOverSixteen() {
            return overSixteen;
        }

        public int getTotal() {
            return total;
        }
    }
}
