/*
 * Sends a debug message to the Android log under the caller's tag.
 */
package nhwc;

import android.util.Log;

public class AppLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
