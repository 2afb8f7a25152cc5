/*
 * Wraps an OkHttp response to a header request and reads what the download needs from its headers
 * once, at construction. It takes the Content-MD5 value, the total size from Content-Length, and
 * whether that MD5 disagrees with the one the API supplied. A null response keeps the defaults:
 * head valid, not kidnapped, zero bytes.
 */
package app.download2;

import android.text.TextUtils;

import okhttp3.Headers;
import okhttp3.Response;

public class HeadResponse {

    public String contentMd5;

    public Response response;

    public boolean headValid = true;

    public boolean kidnapped = false;

    public long totalBytes = 0;

    public String apiMd5;

    public HeadResponse(Response response, String apiMd5) {
        this.response = response;
        this.apiMd5 = apiMd5;

        parseHeaders();
    }

    /**
     * Runs only from the constructor, so the fields are not refreshed if the response is read
     * later.
     */
    public final void parseHeaders() {
        if (response == null) {
            return;
        }

        Headers headers = response.headers();

        contentMd5 = headers.get("Content-MD5");
        String contentLength = headers.get("Content-Length");
        // A missing Content-Length marks the head invalid and leaves totalBytes at 0; a
        // non-numeric value makes Long.parseLong throw out of the constructor.
        if (TextUtils.isEmpty(contentLength)) {
            headValid = false;
        } else {
            totalBytes = Long.parseLong(contentLength);
        }

        // The comparison is exact and case-sensitive, and a missing Content-MD5 header counts as a
        // mismatch: apiMd5 "abc" with no header sets kidnapped. An empty apiMd5 never does.
        if (!TextUtils.isEmpty(apiMd5) && !apiMd5.equals(contentMd5)) {
            kidnapped = true;
        }
    }

    public int getStatusCode() {
        return response != null ? response.code() : 0;
    }

    public String getContentMd5() {
        return contentMd5;
    }

    public Response getResponse() {
        return response;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public Headers getHeaders() {
        return response != null ? response.headers() : null;
    }

    public boolean isHeadValid() {
        return headValid;
    }

    public boolean isKidnapped() {
        return kidnapped;
    }

    public boolean isSuccessful() {
        return response != null ? response.isSuccessful() : false;
    }

    /**
     * True when the body is sent in chunks, so its length is not known up front.
     */
    public boolean isChunked() {
        // The header value is compared ignoring case.
        return response != null && "chunked".equalsIgnoreCase(response.header("Transfer-Encoding"));
    }

    /**
     * The result tag reported for this response.
     */
    public String getResult() {
        // Depends only on the MD5 comparison, not on the HTTP status.
        return kidnapped ? "kidnap" : "success";
    }

    @Override
    public String toString() {
        return "HeadResponse{" +
                "mHeadValid=" + headValid +
                ", mKidnaps=" + kidnapped +
                ", mTotal=" + totalBytes +
                ", mContextMd5='" + contentMd5 + '\'' +
                ", mApiMd5='" + apiMd5 + '\'' +
                '}';
    }
}
