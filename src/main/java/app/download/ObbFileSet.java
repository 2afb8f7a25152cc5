/*
 * Holds the OBB files of a download, read from a JSON array whose entries carry url, md5_file,
 * size and file_path. setObbJson and parse pass the array to parseObbList, which builds ObbFile
 * entries and adds up their sizes. getObbJson rebuilds the array from the entries when none is
 * held. The JSON fields are transient, so Java serialization keeps the parsed values but not the
 * JSON.
 */
package app.download;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import f.h.cursor.JsonRecord;
import app.util.JsonUtils;

public class ObbFileSet extends JsonRecord implements Serializable {
    public transient JSONArray obbJson;
    public List<ObbFile> mObbList = new ArrayList<>();
    public long mTotalDownloadSize = 0L;

    /**
     * Appends to the list and the running total without clearing them first; entries of 100 and 50
     * bytes add 150.
     */
    public final void parseObbList() {
        if (obbJson != null) {
            for (int i = 0; i < obbJson.length(); i++) {
                JSONObject object = JsonUtils.getJSONObjectAt(i, obbJson);
                ObbFile obb = new ObbFile(object);
                mTotalDownloadSize += obb.mDownloadSize;
                mObbList.add(obb);
            }
        }
    }

    public JSONArray getObbJson() {
        // Rebuilt only when no array is held and entries exist; an entry whose put fails is
        // skipped, leaving its index unset.
        if (obbJson == null && !mObbList.isEmpty()) {
            obbJson = new JSONArray();
            for (int i = 0; i < mObbList.size(); i++) {
                try {
                    obbJson.put(i, mObbList.get(i).getJsonObject());
                } catch (JSONException e) {}
            }
        }
        return obbJson;
    }

    public List<ObbFile> getObbs() {
        return mObbList;
    }

    public long getTotalDownloadSize() {
        return mTotalDownloadSize;
    }

    @Override
    public void parse(JSONObject object) {
        // Reads the array from the record's obb_list key before parsing it.
        obbJson = JsonUtils.getJSONArray("obb_list", object);
        parseObbList();
    }

    public void setObbJson(JSONArray obbJson) {
        // A null array is ignored, so the current entries stay.
        if (obbJson != null) {
            this.obbJson = obbJson;
            parseObbList();
        }
    }

    @Override
    public void clear() {}

    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * An inner, non-static class, so each entry keeps a reference to its enclosing set.
     */
    public class ObbFile implements Serializable {
        public String mDownloadUrl = "";
        public String mDownloadMD5 = "";
        public long mDownloadSize = 0L;
        public String mFilePath = "";
        public transient JSONObject jsonObject;

        public ObbFile(JSONObject object) {
            jsonObject = object;
            // A null object leaves the empty defaults and a null jsonObject.
            if (object != null) {
                mDownloadUrl = JsonUtils.getString("url", object);
                mDownloadMD5 = JsonUtils.getString("md5_file", object);
                mDownloadSize = JsonUtils.getLong("size", object);
                mFilePath = JsonUtils.getString("file_path", object);
            }
        }

        public String getDownloadMd5() {
            return mDownloadMD5;
        }

        public long getDownloadSize() {
            return mDownloadSize;
        }

        public String getDownloadUrl() {
            return mDownloadUrl;
        }

        public String getFilePath() {
            return mFilePath;
        }

        /**
         * Returns the source object when there is one; otherwise it builds one from the fields,
         * writing size as a string, and caches it.
         */
        public JSONObject getJsonObject() throws JSONException {
            if (jsonObject == null) {
                (jsonObject = new JSONObject()).put("url", mDownloadUrl);
                jsonObject.put("md5_file", mDownloadMD5);
                jsonObject.put("size", "" + mDownloadSize);
                if (!TextUtils.isEmpty(mFilePath)) {
                    jsonObject.put("file_path", mFilePath);
                }
            }
            return jsonObject;
        }

        public void setDownloadUrl(String mDownloadUrl) {
            this.mDownloadUrl = mDownloadUrl;
        }

        public void setFilePath(String mFilePath) {
            this.mFilePath = mFilePath;
            // Also writes the path into the cached JSON, so getJsonObject returns the new path.
            JsonUtils.putValue("file_path", mFilePath, jsonObject);
        }
    }
}
