/*
 * Holds call totals for a week, one CallsUsageValues per weekday from Monday to Sunday, set and
 * read through plain accessors with no validation.
 */
package com.valrevex.cardreader.com.aiia.cardreader.models;

public class CallsUsageByWeek {
    /**
     * Each day slot stays null until set, so reading a day that was never filled gives null rather
     * than a zeroed CallsUsageValues.
     */
    CallsUsageValues Monday;
    CallsUsageValues Tuesday;
    CallsUsageValues Wednesday;
    CallsUsageValues Thursday;
    CallsUsageValues Friday;
    CallsUsageValues Saturday;
    CallsUsageValues Sunday;

    public CallsUsageValues getMonday() {
        return Monday;
    }

    /**
     * The capitalized field differs from the lowercase parameter, so plain assignment writes the
     * field without needing this.
     */
    public void setMonday(CallsUsageValues monday) {
        Monday = monday;
    }

    public CallsUsageValues getTuesday() {
        return Tuesday;
    }

    public void setTuesday(CallsUsageValues tuesday) {
        Tuesday = tuesday;
    }

    public CallsUsageValues getWednesday() {
        return Wednesday;
    }

    public void setWednesday(CallsUsageValues wednesday) {
        Wednesday = wednesday;
    }

    public CallsUsageValues getThursday() {
        return Thursday;
    }

    public void setThursday(CallsUsageValues thursday) {
        Thursday = thursday;
    }

    public CallsUsageValues getFriday() {
        return Friday;
    }

    public void setFriday(CallsUsageValues friday) {
        Friday = friday;
    }

    public CallsUsageValues getSaturday() {
        return Saturday;
    }

    public void setSaturday(CallsUsageValues saturday) {
        Saturday = saturday;
    }

    public CallsUsageValues getSunday() {
        return Sunday;
    }

    public void setSunday(CallsUsageValues sunday) {
        Sunday = sunday;
    }
}
