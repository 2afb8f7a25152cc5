/*
 * Collects log entries for one named thread of a download into an in-memory JSON tree, then dumps
 * them into a JSON array kept in the task's log file, together with the trees of sub-task loggers.
 * Each entry is a JSON object with an increasing index, a timestamp and the message, and dotted
 * tags nest entries under shared keys. dumpLogs moves each logger's tree out and replaces it with
 * an empty one. It then rewrites the file as the previous array plus the new snapshot.
 */
package app.download.log;

import android.text.TextUtils;

import app.download.DownloadTask;
import app.download.head.PieceDownloadTask;
import app.download.head.TrTask;
import app.util.DateFormatter;
import app.util.FileUtils;
import app.util.JsonUtils;
import common.log.AppLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadLogger extends DownloadLogger {

    /**
     * Root of this logger's pending entries; replaced with a fresh object on every dump.
     */
    public JSONObject logJson = new JSONObject();

    /**
     * One counter for every entry and intermediate node this logger creates, so indexes are unique
     * per logger and keep growing across dumps.
     */
    public AtomicInteger logIndex = new AtomicInteger();

    public String threadName = "";

    public ThreadLogger(DownloadTask downloadTask, String name) {
        super(downloadTask);
        threadName = name;

        init();
    }

    /**
     * Seeds the tree with the process id, so the first dump happens even before any entry is
     * added; after a dump the reset tree holds no pid.
     */
    public final void init() {
        downloadTask.putExtra("download.log.type", Integer.valueOf(1));
        JsonUtils.putValue("pid", Integer.valueOf(processId), logJson);
    }

    @Override
    public JSONObject emptyJson() {
        JSONObject json = super.emptyJson();
        // Each call uses up one index, including calls made only to create intermediate nodes in
        // appendTaggedLog.
        JsonUtils.putValue("index", Integer.valueOf(logIndex.incrementAndGet()), json);
        JsonUtils.putValue("time", DateFormatter.format3("yyyy-MM-dd HH:mm:ss.SSS", new Date(System.currentTimeMillis())), json);
        return json;
    }

    @Override
    public void dumpLogs(DownloadTask downloadTask, app.download.head.DownloadTask headTask) {
        // Nothing is written when no entry arrived since the last dump.
        if (logJson.length() == 0) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put(threadName, this.logJson);
            // The tree is swapped for a new object before the file work, so entries added during
            // the write go into the next dump.
            this.logJson = new JSONObject();

            if (headTask != null) {
                ArrayList<app.download.head.DownloadTask> taskList = new ArrayList<>();
                Iterable list = headTask.getSubTasks();
                // Only sub-tasks of the head download type are collected; for a piece download its
                // TrTask is added as well.
                for (Object o : list) {
                    if (o instanceof app.download.head.DownloadTask) {
                        taskList.add((app.download.head.DownloadTask) o);
                    }
                }
                if (headTask instanceof PieceDownloadTask) {
                    PieceDownloadTask pieceTask = (PieceDownloadTask) headTask;
                    TrTask trTask = pieceTask.getTrTask();
                    if (trTask != null) {
                        taskList.add(trTask);
                    }
                }
                JSONObject threadJson = new JSONObject();
                json.put("subThreads", threadJson);
                for (app.download.head.DownloadTask next : taskList) {
                    // Each sub-task logger's tree is moved under subThreads by its thread name and
                    // then reset, so one dump drains all of them; two loggers with the same thread
                    // name leave only the later tree.
                    ThreadLogger threadLogger = (ThreadLogger) next.getLogger();
                    if (threadLogger != null) {
                        threadJson.put(threadLogger.threadName, threadLogger.logJson);
                        threadLogger.logJson = new JSONObject();
                    }
                }
            }

            // The file is rewritten whole with append off, so it holds one array: the earlier
            // snapshots followed by this one.
            JSONArray backLogArray = readPreviousLogs(downloadTask);
            backLogArray.put(json);
            LogFileWriter writer = new LogFileWriter(downloadTask, false);
            try {
                writer.write(backLogArray.toString());
            } finally {
                writer.close();
            }
        } catch (Throwable th) {
            AppLogger.error(th);
        }
    }

    public final JSONArray readPreviousLogs(DownloadTask downloadTask) {
        // The path comes from the "log_file" extra that LogFileWriter stores; without it, or with
        // an empty or unparsable file, the history starts as an empty array.
        String filePath = downloadTask.getExtraOrDefault("log_file", "");
        if (TextUtils.isEmpty(filePath)) {
            return new JSONArray();
        }
        String oldJsonStr = FileUtils.readTextFile(filePath);
        if (TextUtils.isEmpty(oldJsonStr)) {
            return new JSONArray();
        }
        try {
            return new JSONArray(oldJsonStr);
        } catch (JSONException e) {
            // The parse error is logged into the fresh tree, so it shows up in this logger's next
            // dump.
            appendLog("读取上一次的日志失败 " + e, new Object[0]);
            return new JSONArray();
        }
    }

    @Override
    public void appendLog(String content, Object... args) {
        appendTaggedLog(null, content, args);
    }

    @Override
    public void appendTaggedLog(String tag, String content, Object... args) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // Only reached when the logger was built with a null name; the current thread's name is
        // used and stored once.
        if (this.threadName == null) {
            this.threadName = Thread.currentThread().getName();
            JsonUtils.putValue("threadName", this.threadName, logJson);
        }
        String logContent = formatPlaceholders(content, args);
        JSONObject json = null;

        if (TextUtils.isEmpty(tag)) {
            // Untagged entries go to the root under the key "log<index>", e.g. "log5".
            json = emptyJson();
            String logName = "log" + json.opt("index");
            JsonUtils.putValue("msg", logContent, json);
            JsonUtils.putValue(logName, json, logJson);
        } else if (tag.contains(".")) {
            //"stateChange." 加一个空格符，因为在split的时候最后一个点会被丢掉；
            if (tag.endsWith(".")) {
                tag = tag + " ";
            }
            // Example: "createFile." becomes "createFile. " and splits into "createFile" and " ".
            // The first call creates the createFile node. The blank segment never matches a stored
            // key, so each call adds a separate "log<index>" child under that shared node. With a
            // tag such as "a.b", a second call finds node b and its msg is overwritten.
            String[] strings = tag.split("\\.");
            JSONObject tempJson = logJson;
            for (String tagItem : strings) {
                // child lookup is done on the current node of the path
                JSONObject childJson = tempJson.optJSONObject(tagItem);
                if (childJson == null) {
                    // Missing path nodes are created as full entries with their own index and
                    // time.
                    JSONObject newJson = emptyJson();
                    String logKey = tagItem;
                    if (TextUtils.isEmpty(tagItem.trim())) {
                        logKey = "log" + newJson.opt("index");
                    }
                    JsonUtils.putValue(logKey, newJson, tempJson);
                    json = newJson;
                    tempJson = newJson;
                } else {
                    json = childJson;
                    tempJson = childJson;
                }
            }
            JsonUtils.putValue("msg", logContent, json);
        } else {
            // A tag without dots is used directly as the root key of a new entry.
            json = emptyJson();
            JsonUtils.putValue("msg", logContent, json);
            JsonUtils.putValue(tag, json, logJson);
        }
        AppLogger.debug(logContent);
    }

    @Override
    public String toString() {
        // The log content lives only in the JSON tree and the file, not in this string.
        return "";
    }
}
