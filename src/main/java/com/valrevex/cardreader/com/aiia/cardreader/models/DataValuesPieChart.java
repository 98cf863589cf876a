/*
 * Holds pie-chart data for Wi-Fi and mobile traffic, pairing each of the four amounts (Wi-Fi and
 * mobile, down and up) with a percentage kept as text. Amounts and percentages are set
 * independently. Nothing here keeps a percentage consistent with its amount or makes the four add
 * up to a whole.
 */
package com.valrevex.cardreader.com.aiia.cardreader.models;

public class DataValuesPieChart {

    Float wifiDown;
    /**
     * Percentages are Strings, so any formatting such as rounding or a percent sign comes from
     * whoever sets them, and they must be parsed back to compare numerically.
     */
    String wifiDownPercentage;
    Float mobileDown;
    String mobileDownPercentage;
    Float mobileUp;
    String mobileUpPercentage;
    Float wifiUp;
    String wifiUpPercentage;

    public String getWifiUpPercentage() {
        return wifiUpPercentage;
    }

    public void setWifiUpPercentage(String wifiUpPercentage) {
        this.wifiUpPercentage = wifiUpPercentage;
    }

    public String getMobileDownPercentage() {
        return mobileDownPercentage;
    }

    public void setMobileDownPercentage(String mobileDownPercentage) {
        this.mobileDownPercentage = mobileDownPercentage;
    }

    public Float getMobileUp() {
        return mobileUp;
    }

    public void setMobileUp(Float mobileUp) {
        this.mobileUp = mobileUp;
    }

    public Float getWifiDown() {
        return wifiDown;
    }

    public void setWifiDown(Float wifiDown) {
        this.wifiDown = wifiDown;
    }

    public String getMobileUpPercentage() {
        return mobileUpPercentage;
    }

    public void setMobileUpPercentage(String mobileUpPercentage) {
        this.mobileUpPercentage = mobileUpPercentage;
    }

    public Float getMobileDown() {
        return mobileDown;
    }

    public void setMobileDown(Float mobileDown) {
        this.mobileDown = mobileDown;
    }

    public String getWifiDownPercentage() {
        return wifiDownPercentage;
    }

    public void setWifiDownPercentage(String wifiDownPercentage) {
        this.wifiDownPercentage = wifiDownPercentage;
    }

    public Float getWifiUp() {
        return wifiUp;
    }

    public void setWifiUp(Float wifiUp) {
        this.wifiUp = wifiUp;
    }
}
