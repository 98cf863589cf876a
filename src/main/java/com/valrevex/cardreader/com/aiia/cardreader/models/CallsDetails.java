/*
 * Gson-mapped calls response holding a status string and the calls totals that the chart reads.
 */
package com.valrevex.cardreader.com.aiia.cardreader.models;

public class CallsDetails {
    String status;
    CallsUsageTotal callsUsageTotal;

    public String getStatus() {
        return status;
    }

    public CallsUsageTotal getCallsUsageTotal() {
        return callsUsageTotal;
    }
}
