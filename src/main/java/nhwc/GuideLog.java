/*
 * Writes debug messages to the Android log under the fixed tag NewbieGuide.
 */
package nhwc;

import android.util.Log;

public class GuideLog {

    private static final String TAG = "NewbieGuide";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
