/*
 * Groups CallsValuesPieChart entries into three lists by period (this week, this month and last
 * month), each stored and returned by reference.
 */
package com.valrevex.cardreader.com.aiia.cardreader.models;

import java.util.List;

public class CallsPieChart {

    List<CallsValuesPieChart> thisWeek;
    List<CallsValuesPieChart> thisMonth;
    List<CallsValuesPieChart> lastMonth;

    public List<CallsValuesPieChart> getThisWeek() {
        return thisWeek;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show here; a null argument is
     * stored as is.
     */
    public void setThisWeek(List<CallsValuesPieChart> thisWeek) {
        this.thisWeek = thisWeek;
    }

    public List<CallsValuesPieChart> getThisMonth() {
        return thisMonth;
    }

    public void setThisMonth(List<CallsValuesPieChart> thisMonth) {
        this.thisMonth = thisMonth;
    }

    public List<CallsValuesPieChart> getLastMonth() {
        return lastMonth;
    }

    public void setLastMonth(List<CallsValuesPieChart> lastMonth) {
        this.lastMonth = lastMonth;
    }
}
