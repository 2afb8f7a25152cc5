/*
 * Captures one install as three snapshots: the package about to be installed, the copy already on
 * the device, and the result after installation. The constructor fills the first two from a
 * download task. It builds codeMsg from the fields and nests it under code_msg inside
 * downloadInfo, beside the task's own details. recordAfterInstall fills the third snapshot later.
 * writeFields rewrites codeMsg from the fields each time it is read out, and parseFields restores
 * the fields from that JSON text.
 */
package app.download.install;

import android.content.pm.PackageInfo;

import app.download.DownloadTask;
import app.download.log.DownloadLogger;
import app.download.util.DownloadUtils;
import app.packages.PackageUtils;
import app.util.JsonUtils;

import java.io.File;

import common.log.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安装记录
 */
public class InstallRecord
{
    public String  installingPackageName = "", installingMd5 = "";
    public int     installingVersionCode;
    public int     beforeVersionCode;
    public String  beforePackageName = "";
    public long    beforeTime, installingTime, afterTime;
    public String  afterPackageName = "", afterMd5 = "";
    public int     afterVersionCode;
    public String  afterChannel     = "";
    public JSONObject downloadInfo;
    public JSONObject codeMsg;
    /**
     * Stays -1 until recordAfterInstall sets it.
     */
    public int type = -1;

    public InstallRecord()
    {
    }

    public InstallRecord(DownloadTask task)
    {
        // installing
        installingPackageName = task.getFileName();
        // The task's file name is used as the package name when looking up the installed copy
        // below.
        installingVersionCode = PackageUtils.getApkVersionCode(task.getTargetPath());
        installingMd5 = task.getMd5();
        installingTime = System.currentTimeMillis();

        // installed
        PackageInfo packageInfo = PackageUtils.getInstalledPackageInfo(installingPackageName);
        // When neither lookup finds a package, every before field keeps its default and
        // writeFields leaves them out.
        if (packageInfo == null)
        {
            packageInfo = PackageLookup.findPackageInfo(installingPackageName);
        }
        if (packageInfo != null)
        {
            beforeVersionCode = packageInfo.versionCode;
            beforePackageName = packageInfo.packageName;
            // Last-modified time of the installed APK file; File.lastModified gives 0 when the
            // file is missing or cannot be read.
            beforeTime = new File(packageInfo.applicationInfo.sourceDir).lastModified();
        }

        codeMsg = new JSONObject();
        writeFields(codeMsg);

        downloadInfo = new JSONObject();
        DownloadLogger.fillTaskInfo(task, downloadInfo);
        JsonUtils.putValue("code_msg",codeMsg,downloadInfo);
    }

    /**
     * packageInfo must not be null. The installed file's MD5 is computed only while afterMd5 is
     * empty, so a value already present, for example one restored by parseFields, is kept.
     */
    public void recordAfterInstall(int type, PackageInfo packageInfo, String channel)
    {
        this.type = type ;
        afterVersionCode = packageInfo.versionCode;
        File file = new File(packageInfo.applicationInfo.sourceDir);
        if (this.afterMd5 == null || this.afterMd5.isEmpty())
        {
            this.afterMd5 = DownloadUtils.getFileMd5(file);
        }
        afterTime = file.lastModified();
        this.afterChannel = channel;
    }

    public JSONObject getDownloadInfo()
    {
        return downloadInfo;
    }

    public String toJsonText()
    {
        // Refreshes codeMsg before downloadInfo, which holds it under code_msg, is serialized.
        writeFields(codeMsg);
        return downloadInfo.toString();
    }

    public JSONObject getCodeMsg() {
        writeFields(codeMsg);
        return codeMsg;
    }

    @Override
    public String toString()
    {
        return "InstallRecord{" +
            "installingPackageName='" + installingPackageName + '\'' +
            ", installingVersionCode=" + installingVersionCode +
            ", installingMd5='" + installingMd5 + '\'' +
            ", beforeVersionCode=" + beforeVersionCode +
            ", beforePackageName='" + beforePackageName + '\'' +
            ", beforeTime=" + beforeTime +
            ", downloadInfo=" + downloadInfo +
            ", codeMsg=" + codeMsg +
            ", type=" + type +
            '}';
    }

    /**
     * The before fields are written only when a positive beforeVersionCode was found.
     * invokeInstallTime is the time of this call, so it changes on every write.
     */
    public void writeFields(JSONObject jsonObject)
    {
        JsonUtils.putValue("installingPackageName", installingPackageName, jsonObject);
        JsonUtils.putValue("installingVersionCode", installingVersionCode, jsonObject);
        JsonUtils.putValue("installingMd5", installingMd5, jsonObject);
        JsonUtils.putValue("installingTime", installingTime, jsonObject);

        if (beforeVersionCode > 0)
        {
            JsonUtils.putValue("beforeVersionCode", beforeVersionCode, jsonObject);
            JsonUtils.putValue("beforePackageName", beforePackageName, jsonObject);
            JsonUtils.putValue("beforeTime", beforeTime, jsonObject);
        }

        JsonUtils.putValue("afterVersionCode", afterVersionCode, jsonObject);
        JsonUtils.putValue("afterPackageName", afterPackageName, jsonObject);
        JsonUtils.putValue("afterMD5", afterMd5, jsonObject);
        JsonUtils.putValue("afterTime", afterTime, jsonObject);
        JsonUtils.putValue("afterChannel", afterChannel, jsonObject);
        JsonUtils.putValue("invokeInstallTime", System.currentTimeMillis(), jsonObject);
        JsonUtils.putValue("type", type, jsonObject);
    }

    public boolean parseFields(String jsonText)
    {
        try
        {
            // downloadInfo is replaced before code_msg is read. If a JSONException follows,
            // downloadInfo already holds the new text while the other fields keep their old
            // values; the error is logged and false is returned.
            downloadInfo = new JSONObject(jsonText);
            codeMsg = downloadInfo.getJSONObject("code_msg");

            installingPackageName = JsonUtils.getString("installingPackageName", codeMsg);
            installingVersionCode = JsonUtils.getInt("installingVersionCode", codeMsg);
            installingMd5 = JsonUtils.getString("installingMd5", codeMsg);
            installingTime = JsonUtils.getLong("installingTime",codeMsg);

            beforeVersionCode = JsonUtils.getInt("beforeVersionCode",codeMsg);
            beforePackageName = JsonUtils.getString("beforePackageName",codeMsg);
            beforeTime = JsonUtils.getLong("beforeTime",codeMsg);

            afterVersionCode = JsonUtils.getInt("afterVersionCode",codeMsg);
            afterPackageName = JsonUtils.getString("afterPackageName",codeMsg);
            afterMd5 = JsonUtils.getString("afterMD5",codeMsg);
            afterTime = JsonUtils.getLong("afterTime",codeMsg);
            afterChannel = JsonUtils.getString("afterChannel",codeMsg);
            type = JsonUtils.getInt("type",codeMsg);

            return true;
        } catch (JSONException e)
        {
            AppLogger.logError(e);
        }
        return false;
    }
}
