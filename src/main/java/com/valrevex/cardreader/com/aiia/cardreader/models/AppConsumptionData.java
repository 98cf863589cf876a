/*
 * Holds three lists of AppDataValues, one each for this week, this month and last month. They are
 * set and read through plain accessors with no checks or copying.
 */
package com.valrevex.cardreader.com.aiia.cardreader.models;

import java.util.List;

public class AppConsumptionData {

    /**
     * These fields start null and are package-private, so code in the same package can bypass the
     * accessors.
     */
    List<AppDataValues> thisWeek;
    List<AppDataValues> thisMonth;
    List<AppDataValues> lastMonth;

    public List<AppDataValues> getThisWeek() {
        return thisWeek;
    }

    public void setThisWeek(List<AppDataValues> thisWeek) {
        this.thisWeek = thisWeek;
    }

    public List<AppDataValues> getThisMonth() {
        return thisMonth;
    }

    public void setThisMonth(List<AppDataValues> thisMonth) {
        this.thisMonth = thisMonth;
    }

    public List<AppDataValues> getLastMonth() {
        return lastMonth;
    }

    public void setLastMonth(List<AppDataValues> lastMonth) {
        this.lastMonth = lastMonth;
    }
}
