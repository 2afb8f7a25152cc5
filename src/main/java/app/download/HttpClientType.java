/*
 * Lists the HTTP client modes, each with a numeric type and a name, and maps stored type numbers
 * back to modes.
 */
package app.download;

public enum HttpClientType {
    Default(0, "httpClient"), //默认
    OKHttp(1, "okHttp"), //okhttp全量
    OKHttpPiece(2, "okHttp_piece"), //okhttp分片
    TRShare(3, "tr_share");

    public int mType = 0;
    public String mName = "httpClient";

    private HttpClientType(int type, String name) {
        mType = type;
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public int getType() {
        return mType;
    }
    
    /**
     * Maps 1, 2 and 3 to OKHttp, OKHttpPiece and TRShare; null, 0 and any other number give
     * OKHttp.
     */
    public static HttpClientType valueOf(final Integer type) {
        HttpClientType clientType = OKHttp;
        if (type != null) {
            switch (type) {
                case 1:
                    clientType = OKHttp;
                    break;
                case 2:
                    clientType = OKHttpPiece;
                    break;
                case 3:
                    clientType = TRShare;
                    break;
                default:
                    break;
            }
        }
        return clientType;
    }
}
