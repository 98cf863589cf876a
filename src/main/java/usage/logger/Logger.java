package usage.logger;

import android.util.Log;

/**
 * Abstract class for logging application
 */
public abstract class Logger {

    /**
     * Single tag shared by all log output, so one filter catches every message.
     */
    public static final String TAG = "sample-android";

    /**
     * Logs debug message
     *
     * @param className Name of the class which is creating the call to the logger
     * @param log       Message to log
     */
    public static void d(String className, String log) {
        Log.d(TAG, className + ": " + log);
    }
}
