/*
 * Holds traffic figures for an app: sent and received byte counts, current and old readings of
 * each, and a date string. The constructor stores each argument in its matching field.
 */
package usage.Models;

public class APPDATA {
    private long appDataSent;
    private long currentAppDataRecieved;
    private long currentAppDataSent;
    private long oldAppDataRecieved;
    private long oldAppDataSent;
    private long appDataRecieved;
    private String date;
    /**
     * The argument order differs from the field order: total sent comes first but total received
     * comes sixth. Callers must pass by position, because every count is a long and the compiler
     * cannot catch a swap.
     */
    public APPDATA(long appDataSent, long currentAppDataRecieved, long currentAppDataSent, long oldAppDataRecieved, long oldAppDataSent,
                   long appDataRecieved, String date) {
        this.appDataSent = appDataSent;
        this.currentAppDataRecieved = currentAppDataRecieved;
        this.currentAppDataSent = currentAppDataSent;
        this.oldAppDataRecieved = oldAppDataRecieved;
        this.oldAppDataSent = oldAppDataSent;
        this.appDataRecieved = appDataRecieved;
        this.date = date;
    }
}
