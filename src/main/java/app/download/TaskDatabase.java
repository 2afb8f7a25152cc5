/*
 * Turns download tasks into rows of the download table through DownloadDbHelper and back, and
 * picks the directory a task's file is written to. Columns hold task fields under other names; for
 * example, packagename holds the file name and storage holds maxThreads. cursorToTask, insertTask
 * and updateTask must therefore agree on every column. queryAllTasks supplies
 * DownloadManager.reloadTasks, which keys its map by that file name.
 */
package app.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;

import app.download.db.DownloadDbHelper;
import app.storage.StorageHelper;
import app.storage.StorageInfo;
import app.util.AppContext;
import app.util.FileUtils;

import common.log.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TaskDatabase {

    /**
     * The base directory follows the task's maxThreads value, its storage column: -1, 1 and 2 use
     * external storage, while 0 and any other value keep the cache directory. findWritablePath
     * then adds a directory named after the error type. For 0 the result is also made
     * world-accessible. Returns null only for a null task.
     */
    public static File getTaskFile(DownloadTask task) {
        if (task == null) {
            return null;
        }

        File file = null;
        String base = StorageHelper.getCacheDirectory();
        
        int keepOnExternal = task.getMaxThreads();
        
        switch(keepOnExternal) {
        // With storage mounted and the permission-deny extra set, the app's external files
        // directory is used, or the current directory if that call throws. isCustomPathEnabled
        // returns false, so every other case uses the current directory path.
        case -1:
        case 1:
        case 2:
            boolean mountState = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            boolean needRedirectPath = task.getExtraOrDefault("download.file.permission.deny", false);
            if (mountState && needRedirectPath) {
                try {
                    /*没有共享存储权限*/
                    base = AppContext.getContext().getExternalFilesDir(null).getAbsolutePath();
                } catch (Exception e) {
                    base = StorageHelper.getCurrentDirPath();
                }
            } else if (mountState && TaskDatabase.isCustomPathEnabled()) {
                base = StorageHelper.getAppDirPath(new StorageInfo(
                        Environment.getExternalStorageDirectory().getAbsolutePath()));
            } else {
                base = StorageHelper.getCurrentDirPath();
            }
            
            break;
        case 0:
            base = StorageHelper.getCacheDirectory();
            break;
        }

        String path = StorageHelper.findWritablePath(base, DownloadBlock.getDirectoryName(task.getErrorType()), 0);
        file = new File(path);
        if(keepOnExternal == 0) {
            FileUtils.setWorldAccessible(new File(path));
        }
        return file;
    }

    public static boolean isCustomPathEnabled() {
        return false;
    }

    /**
     * Reads the row the cursor is already positioned on. Each column goes through
     * getColumnIndexOrThrow, so a missing column throws IllegalArgumentException. A stored state
     * 15 is loaded as 14.
     */
    public static synchronized DownloadTask cursorToTask(Cursor cursor) {
        DownloadTask task = new DownloadTask();
        task.suspend();
        task.setRowId(getLongColumn(cursor, "_id"));
        task.setUrl(getStringColumn(cursor, task.getUrl(), "url"));
        task.setAutoInstall(getBooleanColumn(cursor, "auto_install"));
        task.setTargetPath(getStringColumn(cursor, task.getTargetPath(), "path"));
        task.setSaveDir(getStringColumn(cursor, task.getSaveDir(), "mimetype"));
        task.setPriority(getIntColumn(cursor, "visibility"));
        task.setState(getIntColumn(cursor, "status"), false);
        if (task.getState() == 15) {
            task.setState(14, false);
        }
        task.setErrorCode(getIntColumn(cursor, "stat_source"));
        task.setTitle(getStringColumn(cursor, task.getTitle(), "stat_flag"));
        // extra, path and host are written only by updateTask, so a row gets them on its first
        // update after insertTask.
        String extra = getStringColumn(cursor, "", "extra");
        task.setExtras(extra);

        int type = getIntColumn(cursor, "source");
        task.setCancelled(getBooleanColumn(cursor, "patch"));
        task.setMd5(getStringColumn(cursor, task.getFileName(), "md5"));

        task.setPackageName(getStringColumn(cursor, task.getPackageName(), "iconUrl"));
        task.setLastUpdateTime(getLongColumn(cursor, "lastmod"));
        task.setTotalBytes(getLongColumn(cursor, "total_bytes"));
        task.setCompletedBytes(getLongColumn(cursor, "current_bytes"));
        task.setName(getStringColumn(cursor, task.getName(), "title"));
        task.setTag(getStringColumn(cursor, task.getTag(), "description"));
        task.setErrorType(type);
        task.setFileName(getStringColumn(cursor, task.getFileName(), "packagename"));
        task.setMessage(getStringColumn(cursor, task.getMessage(), "etag"));
        task.setContentLength(getLongColumn(cursor, "createdate"));
        task.setPercent(getIntColumn(cursor, "priority"));
        task.setMaxThreads(getIntColumn(cursor, "storage"));

        task.setLegacyPath(getStringColumn(cursor, task.getLegacyPath(), "host"));

        // Stored inverted: 0 means Wi-Fi only, 1 means not.
        task.setWifiOnly(0==getIntColumn(cursor, "wifi_download"));

        task.resume();
        return task;
    }

    /**
     * Returns the stored string, which may be null.
     */
    public static synchronized String getStringColumn(Cursor cursor, String defValue, String column) {
        int i = cursor.getColumnIndexOrThrow(column);
        return cursor.getString(i);
    }

    public static Integer getIntColumn(Cursor c, String columnName) {
        return c.getInt(c.getColumnIndexOrThrow(columnName));
    }

    public static Long getLongColumn(Cursor c, String columnName) {
        return c.getLong(c.getColumnIndexOrThrow(columnName));
    }

    /**
     * Any stored value above 0 reads as true; 0 and negative values read as false.
     */
    public static boolean getBooleanColumn(Cursor c, String columnName) {
        return Short.valueOf(c.getShort(c.getColumnIndexOrThrow(columnName))) > 0;
    }

    /**
     * Returns the new row id, or -1 for a null task; an empty URL throws. DownloadManager.addTask
     * keeps the id only when it is not negative.
     */
    public static synchronized long insertTask(DownloadTask task) {
        if (task == null)
            return -1;

        if (TextUtils.isEmpty(task.getUrl())) {
            throw new IllegalArgumentException("URL should not be empty");
        }
        ContentValues values = new ContentValues();
        values.put("url", task.getUrl());
        values.put("mimetype", task.getSaveDir());
        values.put("source", task.getErrorType());
        values.put("visibility", task.getPriority());
        values.put("title", task.getName());
        values.put("packagename", task.getFileName());
        values.put("md5", task.getMd5());
        values.put("iconUrl", task.getPackageName());
        values.put("patch", task.isCancelled());
        values.put("description", task.getTag()); // 辅助字段, 可以用来当做tag使用.

        values.put("stat_source", task.getErrorCode());
        values.put("stat_flag", task.getTitle());

        values.put("status", task.getState());
        values.put("current_bytes", task.getCompletedBytes());
        values.put("total_bytes", task.getTotalBytes());
        values.put("lastmod", task.getLastUpdateTime());
        values.put("visibility", task.getPriority());
        values.put("etag", task.getMessage());
        values.put("createdate", task.getContentLength());

        values.put("priority", task.getPercent());
        values.put("storage", task.getMaxThreads());
        values.put("auto_install", task.isAutoInstall());

        values.put("wifi_download", task.isWifiOnly() ? 0 : 1);

        long id = DownloadDbHelper.getInstance().insert2(DownloadDbHelper.contentUri, values);

        return id;
    }

    /**
     * Rewrites the row at the task's content URI with its changing fields. Name, md5 and file name
     * are not written. The extra column stays as it was when getExtras returns null.
     */
    public static synchronized void updateTask(DownloadTask task) {
        if (task == null)
            return;
        ContentValues values = new ContentValues();
        values.put("path", task.getTargetPath());
        values.put("etag", task.getMessage());
        values.put("mimetype", task.getSaveDir());

        values.put("status", task.getState());
        values.put("current_bytes", task.getCompletedBytes());
        values.put("total_bytes", task.getTotalBytes());
        values.put("lastmod", task.getLastUpdateTime());
        values.put("visibility", task.getPriority());
        values.put("host", task.getLegacyPath());
        values.put("url", task.getUrl());

        values.put("priority", task.getPercent());
        values.put("storage", task.getMaxThreads());

        JSONObject extra = task.getExtras();
        if (extra != null) {
            try {
                values.put("extra", extra.toString());
            } catch (Exception e) {
                AppLogger.error(e.toString());
            }
        }
        values.put("auto_install", task.isAutoInstall());
        values.put("wifi_download", task.isWifiOnly() ? 0 : 1);
        values.put("auto_install", task.isAutoInstall());
        DownloadDbHelper.getInstance().update(task.getContentUri(), values, null, null, null);
    }

    /**
     * On an empty cursor, moveToFirst leaves it after the last row, so the loop never runs. A null
     * cursor also gives an empty list rather than null. The cursor is closed even if reading a row
     * throws.
     */
    public static List<DownloadTask> queryAllTasks() {
        List<DownloadTask> tasks = new ArrayList<>();
        Cursor cursor = DownloadDbHelper.getInstance().query2(DownloadDbHelper.contentUri, null, null, null,
                null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    tasks.add(cursorToTask(cursor));
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
        }
        return tasks;
    }

}
