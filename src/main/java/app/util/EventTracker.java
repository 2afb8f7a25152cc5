/*
 * Forwards analytics events to the StatsTracker held by the shared ServiceRegistry, in three
 * forms: name only, name with string values, or name with a key-value map. Each call first checks
 * the session's tracking flag and returns quietly when it is off or when no tracker is registered;
 * only the name-only form also writes the event name to AppLogger.
 */
package app.util;

import java.util.Map;

import app.service.ServiceRegistry;
import app.core.stats.StatsTracker;
import common.log.AppLogger;

/**
 * description: EventTracker
 */

public class EventTracker {

    /**
     * Fetched once when the class loads; every call reads the session info and tracker through it,
     * so their current values are used each time.
     */
    public static ServiceRegistry trackerManager = ServiceRegistry.getInstance();

    /**
     * description: 记录日志
     * @param eventName
     */
    public static void logEvent(String eventName) {
        // Logged before the tracking check, so the name reaches the app log even when tracking is
        // disabled.
        AppLogger.log(eventName);
        if (!trackerManager.getSessionInfo().isTrackingEnabled()) {
            return;
        }
        StatsTracker tracker = trackerManager.getEventTracker();
        if (tracker != null) {
            tracker.track(eventName);
        }
    }

    /**
     * description: 记录日志
     * @param eventName
     * @param values
     */
    public static void logEventValues(String eventName, String... values) {
        if (!trackerManager.getSessionInfo().isTrackingEnabled()) {
            return;
        }
        StatsTracker tracker = trackerManager.getEventTracker();
        if (tracker != null) {
            tracker.track(eventName, values);
        }
    }

    /**
     * description: 记录带有key-tag的日志
     * @param eventName
     * @param param
     */
    public static void logEventParams(String eventName, Map<String, String> param) {
        if (!trackerManager.getSessionInfo().isTrackingEnabled()) {
            return;
        }

        StatsTracker tracker = trackerManager.getEventTracker();
        if (tracker != null) {
            tracker.track(eventName, param);
        }
    }

}
