/*
 * Holds a status string and a totalConsumptionData object, exposed only through getters.
 */
package com.valrevex.cardreader.com.aiia.cardreader.models;

public class DataDetails {
    String status;
    totalConsumptionData totalConsumptionData;

    public String getStatus() {
        return status;
    }

    public totalConsumptionData getTotalConsumptionData() {
        return totalConsumptionData;
    }
}
