package nhwc;

import android.util.Log;

import java.util.HashMap;

/**
 * Reports an event and its properties (which may be null) to the Android log.
 */
public class EventReporter {

    private static final String TAG = "EventReporter";

    public static void report(String event, HashMap props) {
        Log.i(TAG, props == null ? event : event + " " + props);
    }
}
