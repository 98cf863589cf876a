/*
 * Holds a month of data usage as five week slots, Week1 to Week5, each a DataValues that stays
 * null until set.
 */
package com.valrevex.cardreader.com.aiia.cardreader.models;

public class FiveWeeks {
    /**
     * Nothing records how many slots are filled; unused ones stay null, and readers must check
     * each before reading its Float values.
     */
    DataValues Week1;
    DataValues Week2;
    DataValues Week3;
    DataValues Week4;
    DataValues Week5;

    public DataValues getWeek1() {
        return Week1;
    }

    public void setWeek1(DataValues week1) {
        Week1 = week1;
    }

    public DataValues getWeek2() {
        return Week2;
    }

    public void setWeek2(DataValues week2) {
        Week2 = week2;
    }

    public DataValues getWeek3() {
        return Week3;
    }

    public void setWeek3(DataValues week3) {
        Week3 = week3;
    }

    public DataValues getWeek4() {
        return Week4;
    }

    public void setWeek4(DataValues week4) {
        Week4 = week4;
    }

    public DataValues getWeek5() {
        return Week5;
    }

    public void setWeek5(DataValues week5) {
        Week5 = week5;
    }


}
