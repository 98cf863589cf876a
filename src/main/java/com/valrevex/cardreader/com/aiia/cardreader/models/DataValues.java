/*
 * Holds one data-usage sample split four ways (Wi-Fi and mobile, download and upload), each as a
 * nullable Float.
 */
package com.valrevex.cardreader.com.aiia.cardreader.models;

public class DataValues {
    /**
     * No unit or total is kept here; Days and FiveWeeks reuse this type for each day or week slot.
     */
    Float wifiDown;
    Float mobileDown;
    Float mobileUp;
    Float wifiUp;

    public Float getWifiDown() {
        return wifiDown;
    }

    public void setWifiDown(Float wifiDown) {
        this.wifiDown = wifiDown;
    }

    public Float getMobileDown() {
        return mobileDown;
    }

    public void setMobileDown(Float mobileDown) {
        this.mobileDown = mobileDown;
    }

    public Float getMobileUp() {
        return mobileUp;
    }

    public void setMobileUp(Float mobileUp) {
        this.mobileUp = mobileUp;
    }

    public Float getWifiUp() {
        return wifiUp;
    }

    public void setWifiUp(Float wifiUp) {
        this.wifiUp = wifiUp;
    }
}
