/*
 * Implementers receive each report as a JSONObject through onReport.
 */
package app.download.log;

import org.json.JSONObject;

public interface LogCallback {
    void onReport(JSONObject json);
}
