// Stand-in for MPAndroidChart 3.0's BarData: holds the one BarDataSet a BarChart draws.
package com.github.mikephil.charting.data;

public class BarData {

    private final BarDataSet set;

    public BarData(BarDataSet set) {
        this.set = set;
    }

    public BarDataSet getDataSet() {
        return set;
    }
}
