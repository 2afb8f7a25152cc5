package app.core.stats;

import java.util.LinkedHashMap;
import java.util.Map;

import app.netutil.EventTracker;

/**
 * Sends statistics events through the app's event tracker. Values given one after another are sent
 * as key/value pairs; an unpaired last value goes under "value".
 */
public class StatsTracker {

    public void track(String eventName, String... values) {
        Map<String, String> map = null;
        if (values != null && values.length > 0) {
            map = new LinkedHashMap<>();
            for (int i = 0; i < values.length; i += 2) {
                if (i + 1 < values.length) {
                    map.put(values[i], values[i + 1]);
                } else {
                    map.put("value", values[i]);
                }
            }
        }
        EventTracker.INSTANCE.trackEvent(eventName, map);
    }

    public void track(String eventName, Map<String, String> params) {
        EventTracker.INSTANCE.trackEvent(eventName, params);
    }
}
