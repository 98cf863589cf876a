/*
 * Holds a device traffic record: sent and received totals, separate Wi-Fi and mobile counts, old
 * and current readings for each network kind, and a date string. The constructor only copies its
 * fifteen arguments into fields.
 */
package usage.Models;

public class TotalData {
    private long mobileSent;
    private long oldWifiReceived;
    private long oldWifiSent;
    private long oldMobileReceived;
    private long oldMobileSent;
    private long currentWifiToReceive;
    private long currentWifiToSend;
    private long currentMobileToReceive;
    private long currentMobilToeSend;
    private long totalReceived;
    private long totalSent;
    private long wifiReceived;
    private long wifiSent;
    private long mobileReceived;
    private String date;

    /**
     * The parameters follow the field declaration order, starting with mobileSent and ending with
     * mobileReceived and date. The fourteen counts are all longs, so a positional mix-up compiles
     * without error. Pass them exactly in this order.
     */
    public TotalData(long mobileSent, long oldWifiReceived, long oldWifiSent, long oldMobileReceived, long oldMobileSent,
                     long currentWifiToReceive, long currentWifiToSend, long currentMobileToReceive, long currentMobilToeSend,
                     long totalReceived, long totalSent, long wifiReceived, long wifiSent, long mobileReceived, String date) {
        this.mobileSent = mobileSent;
        this.oldWifiReceived = oldWifiReceived;
        this.oldWifiSent = oldWifiSent;
        this.oldMobileReceived = oldMobileReceived;
        this.oldMobileSent = oldMobileSent;
        this.currentWifiToReceive = currentWifiToReceive;
        this.currentWifiToSend = currentWifiToSend;
        this.currentMobileToReceive = currentMobileToReceive;
        this.currentMobilToeSend = currentMobilToeSend;
        this.totalReceived = totalReceived;
        this.totalSent = totalSent;
        this.wifiReceived = wifiReceived;
        this.wifiSent = wifiSent;
        this.mobileReceived = mobileReceived;
        this.date = date;
    }
}
