/*
 * Holds a status string and an AppConsumptionData object, exposed only through getters.
 */
package com.valrevex.cardreader.com.aiia.cardreader.models;

public class DataPerApp {
    String status;
    AppConsumptionData appConsumptionData;

    public String getStatus() {
        return status;
    }

    public AppConsumptionData getAppConsumptionData() {
        return appConsumptionData;
    }
}
