package app.download.log;

import org.json.JSONObject;

/**
 * Where finished download log reports are sent.
 */
public interface DownloadStore {
    void send(JSONObject report);
}
