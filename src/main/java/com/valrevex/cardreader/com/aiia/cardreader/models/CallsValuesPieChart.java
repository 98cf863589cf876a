/*
 * Describes one pie-chart slice for calls: display color, name, percentage, call count, and
 * duration both as a number and as text.
 */
package com.valrevex.cardreader.com.aiia.cardreader.models;

public class CallsValuesPieChart {
    String color;

    /**
     * percentage is a Float here, while DataValuesPieChart keeps its percentages as Strings;
     * nothing in this class computes or bounds it, so its range depends on the caller.
     */
    Float percentage;
    String name;
    String formattedDuration;
    Integer totalDuration;
    Integer totalNumberOfCalls;

    public String getColor() {
        return color;
    }

    /**
     * Any string is accepted for color; no format is checked.
     */
    public void setColor(String color) {
        this.color = color;
    }

    public Float getPercentage() {
        return percentage;
    }

    public void setPercentage(Float percentage) {
        this.percentage = percentage;
    }

    public Integer getTotalNumberOfCalls() {
        return totalNumberOfCalls;
    }

    public void setTotalNumberOfCalls(Integer totalNumberOfCalls) {
        this.totalNumberOfCalls = totalNumberOfCalls;
    }

    public String getFormattedDuration() {
        return formattedDuration;
    }

    public void setFormattedDuration(String formattedDuration) {
        this.formattedDuration = formattedDuration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(Integer totalDuration) {
        this.totalDuration = totalDuration;
    }
}
