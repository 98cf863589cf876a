/*
 * Ties data usage together by period: a Days breakdown for this week and FiveWeeks breakdowns for
 * this month and last month.
 */
package com.valrevex.cardreader.com.aiia.cardreader.models;

public class totalConsumptionData {

    /**
     * These fields are public, so they can be assigned directly, bypassing the setters.
     */
    public Days thisWeek;
    public FiveWeeks thisMonth;
    public FiveWeeks lastMonth;

    public Days getThisWeek() {
        return thisWeek;
    }

    public void setThisWeek(Days thisWeek) {
        this.thisWeek = thisWeek;
    }

    public FiveWeeks getThisMonth() {
        return thisMonth;
    }

    public void setThisMonth(FiveWeeks thisMonth) {
        this.thisMonth = thisMonth;
    }

    public FiveWeeks getLastMonth() {
        return lastMonth;
    }

    public void setLastMonth(FiveWeeks lastMonth) {
        this.lastMonth = lastMonth;
    }
}
