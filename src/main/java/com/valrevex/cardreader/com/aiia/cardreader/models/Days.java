/*
 * Holds one week of data usage as a DataValues per weekday, Monday through Sunday, each null until
 * set.
 */
package com.valrevex.cardreader.com.aiia.cardreader.models;

public class Days {
    /**
     * Capitalized fields are not shadowed by the lowercase setter parameters, so setters assign
     * them without this.
     */
    DataValues Monday;
    DataValues Tuesday;
    DataValues Wednesday;
    DataValues Thursday;
    DataValues Friday;
    DataValues Saturday;
    DataValues Sunday;

    public DataValues getMonday() {
        return Monday;
    }

    public void setMonday(DataValues monday) {
        Monday = monday;
    }

    public DataValues getTuesday() {
        return Tuesday;
    }

    public void setTuesday(DataValues tuesday) {
        Tuesday = tuesday;
    }

    /**
     * The Wednesday accessors are named getWednesDay and setWednesDay, so code looking for
     * getWednesday will not find them.
     */
    public DataValues getWednesDay() {
        return Wednesday;
    }

    public void setWednesDay(DataValues wednesDay) {
        Wednesday = wednesDay;
    }

    public DataValues getThursday() {
        return Thursday;
    }

    public void setThursday(DataValues thursday) {
        Thursday = thursday;
    }

    /**
     * The Friday accessors are named getFriyday and setFriyday; they still read and write the
     * Friday field.
     */
    public DataValues getFriyday() {
        return Friday;
    }

    public void setFriyday(DataValues friday) {
        Friday = friday;
    }

    public DataValues getSaturday() {
        return Saturday;
    }

    public void setSaturday(DataValues saturday) {
        Saturday = saturday;
    }

    public DataValues getSunday() {
        return Sunday;
    }

    public void setSunday(DataValues sunday) {
        Sunday = sunday;
    }
}
