/*
 * Holds call totals for a month as five week slots, one CallsUsageValues per week, each null until
 * its setter runs.
 */
package com.valrevex.cardreader.com.aiia.cardreader.models;

public class CallsUsageByMonth {
    /**
     * Field names start with a capital letter, so each setter assigns without this, because the
     * lowercase parameter does not shadow the field.
     */
    CallsUsageValues Week1;
    CallsUsageValues Week2;
    CallsUsageValues Week3;
    CallsUsageValues Week4;
    CallsUsageValues Week5;

    public CallsUsageValues getWeek1() {
        return Week1;
    }

    public void setWeek1(CallsUsageValues week1) {
        Week1 = week1;
    }

    public CallsUsageValues getWeek2() {
        return Week2;
    }

    public void setWeek2(CallsUsageValues week2) {
        Week2 = week2;
    }

    public CallsUsageValues getWeek3() {
        return Week3;
    }

    public void setWeek3(CallsUsageValues week3) {
        Week3 = week3;
    }

    public CallsUsageValues getWeek4() {
        return Week4;
    }

    public void setWeek4(CallsUsageValues week4) {
        Week4 = week4;
    }

    public CallsUsageValues getWeek5() {
        return Week5;
    }

    public void setWeek5(CallsUsageValues week5) {
        Week5 = week5;
    }
}
