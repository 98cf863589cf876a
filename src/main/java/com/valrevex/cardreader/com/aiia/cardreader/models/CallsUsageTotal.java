/*
 * Ties call usage together by period: a day-by-day CallsUsageByWeek for this week and a
 * week-by-week CallsUsageByMonth for this month and last month.
 */
package com.valrevex.cardreader.com.aiia.cardreader.models;

public class CallsUsageTotal {

    /**
     * These fields are public, so they can be set directly as well as through the accessors, whose
     * names mix getThisWeek with getLast_month.
     */
    public CallsUsageByWeek this_week;
    public CallsUsageByMonth this_month;
    public CallsUsageByMonth last_month;

    public CallsUsageByWeek getThisWeek() {
        return this_week;
    }

    public void setThisWeek(CallsUsageByWeek this_week) {
        this.this_week = this_week;
    }

    public CallsUsageByMonth getThisMonth() {
        return this_month;
    }

    public void setThisMonth(CallsUsageByMonth this_month) {
        this.this_month = this_month;
    }

    public CallsUsageByMonth getLast_month() {
        return last_month;
    }

    public void setLast_month(CallsUsageByMonth last_month) {
        this.last_month = last_month;
    }
}
