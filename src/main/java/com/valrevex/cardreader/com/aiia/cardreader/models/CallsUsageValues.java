/*
 * Carries one call-usage figure: a call count, a total duration as an Integer and a
 * formattedDuration string.
 */
package com.valrevex.cardreader.com.aiia.cardreader.models;

public class CallsUsageValues {
    /**
     * Boxed Integer fields may be null, and unboxing a null into int throws NullPointerException;
     * nothing here keeps formattedDuration in step with totalDuration.
     */
    public Integer totalDuration;
    public Integer totalNumberOfCalls;
    public String  formattedDuration;

    public Integer getTotalNumberOfCalls() {
        return totalNumberOfCalls;
    }

    public void setTotalNumberOfCalls(Integer totalNumberOfCalls) {
        this.totalNumberOfCalls = totalNumberOfCalls;
    }

    public Integer getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(Integer totalDuration) {
        this.totalDuration = totalDuration;
    }

    public String getFormattedDuration() {
        return formattedDuration;
    }

    public void setFormattedDuration(String formattedDuration) {
        this.formattedDuration = formattedDuration;
    }
}
