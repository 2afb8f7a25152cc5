/*
 * Parses a JSON reply into a comma-joined list of DNS server addresses plus a cli string, as a
 * JsonRecord that never reports itself empty.
 */
package app.download.dns;

import android.text.TextUtils;

import f.h.cursor.JsonRecord;
import app.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DnsConfig extends JsonRecord {
    public String dnsIps = "";
    public String cli = "";

    public String getDnsIps() {
        return dnsIps;
    }

    public String getCli() {
        return cli;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        if (jsonObject != null) {
            final JSONArray array = jsonObject.optJSONArray("dns");
            if (array != null) {
                int i = 0;
                while (i < array.length()) {
                    // Appends to whatever dnsIps already holds: ["a","b"] gives "a,b" on a fresh
                    // object, but a second parse extends the same string.
                    if (!TextUtils.isEmpty(dnsIps)) {
                        dnsIps += ",";
                    }
                    dnsIps += JsonUtils.getStringAt(i, array);
                    ++i;
                }
            }
        }
        cli = JsonUtils.getString("cli", jsonObject);
    }

    @Override
    public void clear() {

    }
}
