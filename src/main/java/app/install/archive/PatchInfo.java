/*
 * Holds the two values the extractor needs from a decoded manifest: the total unpacked size and
 * the directory for .obb files, both read from its dataBaseInfo object. isEmpty is true when
 * either is missing, which stops the extraction.
 */
package app.install.archive;

import android.text.TextUtils;

import f.h.cursor.JsonRecord;
import app.util.JsonUtils;

import java.io.File;

import org.json.JSONObject;

public class PatchInfo extends JsonRecord
{
    public long upZipSize;
    public String copyPath;

    /**
     * Uses the first of two fixed obb directories that exists and ignores the given path.
     * Otherwise it returns the text before the last '/', or the whole path when there is none;
     * /sdcard/x/pkg/main.obb gives /sdcard/x/pkg.
     */
    public final String resolveObbDir(String outPutObb) {
        String replaceOut = outPutObb;
        File replaceOneFir = new File("/mnt/shell/emulated/obb");
        File replaceTwoFir = new File("/storage/emulated/obb");
        int slash = outPutObb.lastIndexOf("/");
        String basePath = slash >= 0 ? outPutObb.substring(0, slash) : outPutObb;
        if (replaceOneFir.exists()) {
            replaceOut = "/mnt/shell/emulated/obb";
        } else if (replaceTwoFir.exists()) {
            replaceOut = "/storage/emulated/obb";
        } else {
            replaceOut = basePath;
        }
        return replaceOut;
    }

    public long getUpZipSize()
    {
        return upZipSize;
    }

    @Override
    public boolean isEmpty()
    {
        return upZipSize == 0 || TextUtils.isEmpty(copyPath);
    }

    @Override
    public void clear()
    {

    }

    @Override
    public void parse(JSONObject json)
    {
        JSONObject dataBaseInfo = JsonUtils.getJSONObject("dataBaseInfo", json);
        copyPath = JsonUtils.getString("copyPath", dataBaseInfo);
        upZipSize = JsonUtils.getLong("upZipSize", dataBaseInfo);
        // A non-empty copyPath is resolved right after parsing, so getCopyPath never returns the
        // raw manifest path.
        if (!TextUtils.isEmpty(copyPath)) {
            copyPath = resolveObbDir(copyPath);
        }
    }

    public String getCopyPath() {
        return copyPath;
    }

    /**
     * ManifestReader calls this to fall back to the summed entry sizes when the manifest gives no
     * size.
     */
    public void setUpZipSize(long upZipSize) {
        this.upZipSize = upZipSize;
    }
}
