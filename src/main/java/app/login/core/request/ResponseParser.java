/*
 * Lets ApiRequest judge a reply's success, then read its JSON into the implementation.
 */
package app.login.core.request;

import org.json.JSONObject;

public interface ResponseParser {
    void parseResponse(JSONObject json);
    boolean isSuccess(int statusCode, JSONObject response);
}
