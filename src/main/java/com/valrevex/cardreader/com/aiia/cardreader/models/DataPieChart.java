/*
 * Groups pie-chart data usage by period, holding one DataValuesPieChart each for this week, this
 * month and last month.
 */
package com.valrevex.cardreader.com.aiia.cardreader.models;

public class DataPieChart {

    /**
     * Unlike CallsPieChart, each period holds a single object rather than a list; all three start
     * null.
     */
    DataValuesPieChart thisWeek;
    DataValuesPieChart thisMonth;
    DataValuesPieChart lastMonth;

    public DataValuesPieChart getThisWeek() {
        return thisWeek;
    }

    public void setThisWeek(DataValuesPieChart thisWeek) {
        this.thisWeek = thisWeek;
    }

    public DataValuesPieChart getThisMonth() {
        return thisMonth;
    }

    public void setThisMonth(DataValuesPieChart thisMonth) {
        this.thisMonth = thisMonth;
    }

    public DataValuesPieChart getLastMonth() {
        return lastMonth;
    }

    public void setLastMonth(DataValuesPieChart lastMonth) {
        this.lastMonth = lastMonth;
    }
}
