/*
 * Volley request that sends a parameter map, decodes the reply as JSON and passes the caller a
 * Result whose data is a parser of type T created by reflection. parseNetworkResponse, which
 * Volley runs on a worker thread, asks the parser whether the reply succeeded and marks success
 * with response_code 100. deliverResponse then fills the parser and builds the Result. Redirects
 * are sent again as new GET requests, and other failures become failed Results with codes 181 to
 * 187.
 */
package app.login.core.request;

import android.text.TextUtils;

import cn.m4399.login.union.R;

import app.login.core.Logger;
import app.login.core.Result;
import app.login.core.ResultCallback;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ApiRequest<T extends ResponseParser> extends Request<JSONObject> {
    /**
     * Guards the read of listener in deliverResponse, which copies it and then calls it outside
     * the lock.
     */
    public final Object lock = new Object();
    public final Class<T> clazz;
    public final Map<String, String> headers;
    public final T parser;
    public ResultCallback<T> listener;

    /**
     * Uses method 1 and sends the map through both getParams() and the logged ARGS.
     */
    public ApiRequest(String url, Map<String, String> headers, Class<T> clazz, ResultCallback<T> listener) {
        this(1, url, headers, clazz, listener);
    }

    /**
     * Method 0 is Volley's GET; with a null map, getParams returns null and the log shows {}.
     */
    public ApiRequest(String url, Class<T> clazz, ResultCallback<T> listener) {
        this(0, url, null, clazz, listener);
    }

    public ApiRequest(int method, String url, final Map<String, String> headers, Class<T> clazz, ResultCallback<T> listener) {
        // The error listener captures the constructor's url and listener arguments rather than the
        // fields.
        super(method, url, new Response.ErrorListener() {

           @Override
           public void onErrorResponse(VolleyError error) {
               Logger.error("error response: %s, %s", url, error.toString());
               listener.onResult(toErrorResult(error));
           }

           // The order follows Volley's class hierarchy: NoConnectionError extends NetworkError
           // and ClientError extends ServerError, so each subclass is tested before its parent. A
           // NoConnectionError yields 184, and an unrecognised error type reaches the last branch
           // and gets 183. Messages come from string resources, so they read "Unknown error"
           // before SdkContext.init.
           public final Result<T> toErrorResult(VolleyError error) {
               if (error instanceof AuthFailureError) {
                   return new Result<>(181, false, R.string.m4399_login_volley_auth_failure_error);
               } else if (error instanceof ClientError) {
                   return new Result<>(182, false, R.string.m4399_login_volley_client_error);
               } else if (error instanceof NoConnectionError) {
                   return new Result<>(184, false, R.string.m4399_login_volley_no_connection_error);
               } else if (error instanceof NetworkError) {
                   return new Result<>(183, false, R.string.m4399_login_volley_network_error);
               } else if (error instanceof ParseError) {
                   return new Result<>(185, false, R.string.m4399_login_volley_parse_error);
               } else if (error instanceof ServerError) {
                   return new Result<>(186, false, R.string.m4399_login_volley_server_error);
               } else if (error instanceof TimeoutError) {
                   return new Result<>(187, false, R.string.m4399_login_volley_timeout_error);
               } else {
                   return new Result<>(183, false, R.string.m4399_login_volley_network_error);
               }
           }
       });

        this.headers = headers;
        this.parser = createParser(clazz);
        this.clazz = clazz;
        this.listener = listener;
    }

    public void send() {
        setTag((Object) ApiRequest.class.getName());
        // Sets a 15000 ms timeout with zero retries and a backoff multiplier of 1.0, so a slow
        // server fails once with a TimeoutError, code 187.
        setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
        Logger.wtfIfDebug("URL=%s, ARGS=%s", getUrl(), encodeParams());
        // getQueue returns null until SdkContext.init has run RequestManager.init.
        RequestManager.getQueue().add(this);
    }

    /**
     * Renders the map as JSON-like text for the debug log in send. Empty values become "",
     * digit-only values stay unquoted and all other values are quoted. For example, {a=12, b=x,
     * c=} prints as {"a":12, "b":"x", "c":""}, in the map's iteration order.
     */
    public final String encodeParams() {
        if (null == headers) {
            return "{}";
        }

        Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
        if (!it.hasNext()) {
            return "{}";
        }

        StringBuilder sb = new StringBuilder();
        sb.append('{');

        while (true) {
            Map.Entry<String, String> e = it.next();
            String value = e.getValue();
            if (TextUtils.isEmpty(value)) {
                value = "\"\"";
            } else if (!TextUtils.isDigitsOnly(value)) {
                value = "\"" + value + "\"";
            }
            sb.append('"').append(e.getKey()).append('"')
                    .append(':')
                    .append(value);
            // Checking hasNext after appending avoids a trailing separator.
            if (!it.hasNext()) {
                break;
            } else {
                sb.append(',').append(' ');
            }
        }

        return sb.append('}').toString();
    }

    /**
     * T needs an accessible no-argument constructor. On failure this method prints the stack trace
     * and returns null, and the parsing and delivery methods then use parser without a null check.
     */
    public final T createParser(Class<T> clazz) {
        try {
            return clazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void deliverError(VolleyError error) {
        NetworkResponse networkResponse = error.networkResponse;
        // A 301, 302 or 303 reply with a non-empty Location header is followed by sending a new
        // GET to that URL with the same parser class and listener. The parameter map is not
        // carried over, and this request's own error is never delivered. Every other failure
        // reaches the error listener through super.deliverError.
        if (null != networkResponse && (301 == networkResponse.statusCode ||
                302 == networkResponse.statusCode ||
                303 == networkResponse.statusCode)) {
            Map<String, String> httpHeaders = networkResponse.headers;
            if (null != httpHeaders && !TextUtils.isEmpty(httpHeaders.get("Location"))) {
                String nextUrl = httpHeaders.get("Location");
                new ApiRequest<>(nextUrl, clazz, listener).send();
                return;
            }
        }

        super.deliverError(error);
    }

    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from HttpHeaderParser.parseCharset over the response's headers,
            // with "utf-8" as the fallback.
            String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            Logger.wtfIfDebug("URL=%s, STATUS_CODE=%d, RESPONSE_DATA=%s",
                    getUrl(), response.statusCode, result);
            JSONObject jsonObject = new JSONObject(result);
            // response_code is set to 100, the marker deliverResponse treats as success, only when
            // the parser accepts the status and body. Otherwise any response_code the server sent
            // is kept, and a missing one later defaults to 183.
            if (parser.isSuccess(response.statusCode, jsonObject)) {
                jsonObject.put("response_code", 100L);
            }

            // Delivers a copy rebuilt from the modified object's string form, with cache headers
            // parsed from the response.
            return Response.success(new JSONObject(jsonObject.toString()), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset or a body that is not a JSON object goes to parseSuccess
            // instead of failing at once.
            return parseSuccess(response);
        } catch (JSONException je) {
            return parseSuccess(response);
        }
    }

    /**
     * Lets the parser judge a non-JSON reply from the status code alone, with a null body. If it
     * accepts, a synthetic object with response_code 100 and an empty result is delivered, so
     * parseResponse later receives an empty JSONObject. Otherwise a ParseError follows the error
     * path and becomes code 185.
     */
    public final Response<JSONObject> parseSuccess(NetworkResponse response) {
        if (parser.isSuccess(response.statusCode, null)) {
            try {
                String json = new JSONStringer().object()
                        .key("response_code").value(100L)
                        .key("message").value("not standard response but success")
                        .key("result").object().endObject()
                        .endObject()
                        .toString();
                return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
            } catch (JSONException e) {
                return Response.error(new ParseError(response));
            }
        }

        return Response.error(new ParseError(response));
    }

    @Override
    public Map<String, String> getParams() {
        // The map stored in headers serves as the request parameters, which Volley encodes into
        // the body for POST and PUT.
        return headers;
    }

    /**
     * Higher priority ordinal sorts first. Equal priorities fall back to the difference of getSequence().
     */
    @Override
    public int compareTo(Request<JSONObject> another) {
        // HIGH against NORMAL gives 1 - 2 = -1, so HIGH sorts first. Two NORMAL requests with
        // sequences 5 and 8 give -3, which keeps submission order.
        Request.Priority thisPriority = getPriority();
        Request.Priority anotherPriority = another.getPriority();
        return thisPriority == anotherPriority ?
                getSequence() - another.getSequence() :
                anotherPriority.ordinal() - thisPriority.ordinal();
    }

    @Override
    public void deliverResponse(JSONObject response) {
        ResultCallback<T> listener;
        synchronized (lock) {
            listener = this.listener;
        }

        if (null != listener) {
            // A missing response_code defaults to 183, and a missing or null code falls back to
            // responseCode. For {"response_code":100,"code":0,"message":"ok","result":{...}}, the
            // listener gets Result(0, true, "ok", parser).
            long responseCode = response.optLong("response_code", 183L);
            String message = response.optString("message", "");
            long apiCode = response.isNull("code") ?
                    responseCode : response.optInt("code");
            Result<T> result;
            if (responseCode == 100) {
                JSONObject resultObj = response.optJSONObject("result");
                // Without a result object the whole response is parsed, and the parser instance
                // itself becomes the Result's data.
                parser.parseResponse(null != resultObj ? resultObj : response);
                result = new Result<>(apiCode, true, message, parser);
            } else {
                result = new Result<>(apiCode, false, message);
            }
            listener.onResult(result);
        }
    }
}
