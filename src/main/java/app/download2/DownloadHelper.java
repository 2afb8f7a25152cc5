/*
 * Applies a HEAD response to a download task before the transfer starts. checkFileValidity
 * compares the ETag and file existence to decide whether progress and the target path survive.
 * checkResume settles the total length. applyViaHeader keeps the Via header for later requests.
 * applyMimeType fills an empty save directory from Content-Type. Each method returns without
 * changes when any argument is null.
 */
package app.download2;

import android.text.TextUtils;

import app.download.DownloadTask;
import app.download.TaskDatabase;
import app.download.head.HeadDownloadTask;
import app.download.log.DownloadLogger;
import app.download.util.DownloadUtils;

import java.io.File;
import java.util.Locale;

import okhttp3.Headers;

public class DownloadHelper {

    /**
     * 检查 etag 是否修改，并检查文件是否存在，需要时重置下载进度和文件名
     */
    public static void checkFileValidity(HeadDownloadTask task, HeadResponse headResponse, DownloadTask downLoadTask) {
        if (null == headResponse || null == task || null == downLoadTask) {
            return;
        }

        String fileName = downLoadTask.getTargetPath();
        //已有文件名并且错误类型为 -1 时不处理
        if (!TextUtils.isEmpty(fileName) && -1 == downLoadTask.getErrorType()) {
            return;
        }
        String currentEtag = downLoadTask.getMessage();
        String etag = headResponse.getHeaders().get("ETag");
        //检查 etag 相关
        DownloadLogger downloadLog = task.getLogger();
        downloadLog.appendLog("Head currentEtag={}, etag={},fileName={}", currentEtag, etag, fileName);
        // Progress is kept only when the file exists and the server sends no ETag or the one
        // stored in the task's message. Otherwise progress restarts from byte 0.
        if ((TextUtils.isEmpty(etag) || TextUtils.equals(etag, currentEtag)) && !TextUtils.isEmpty(fileName) && new File(fileName).exists()) {
            //etag 没有改变,并且文件存在
        } else {
            downLoadTask.setCompletedBytes(0L);
            if (!TextUtils.isEmpty(etag)) {
                // The raw ETag is stored for the next comparison. Only the filename uses the
                // filtered copy: "\"ab/c1\"" becomes "abc1".
                downLoadTask.setMessage(etag);
                etag = etag.replaceAll("[^a-zA-Z0-9- ._]", ""); //去除特殊字符，防止文件命名不规范
            }

            //这个需要重置文件名
            if (TextUtils.isEmpty(fileName) || downLoadTask.getExtraOrDefault("download.task.reset.file.name.if.need", true)) {
                File targetDir = TaskDatabase.getTaskFile(downLoadTask);
                fileName = DownloadUtils.buildFilePath(targetDir.getAbsolutePath(), etag, "download");
                downLoadTask.setTargetPath(fileName);
            } else {
                downloadLog.appendLog("\u6587\u4ef6\u540d\u5b58\u5728 " + fileName + ", RESET_FILE_NAME:false");
            }
        }
    }

    /**
     * 检查支持断点续传的文件的总长度
     */
    public static void checkResume(HeadDownloadTask task, HeadResponse headResponse, DownloadTask downLoadTask) {
        if (null == headResponse || null == task || null == downLoadTask) {
            return;
        }
        // Error type -1 forces the stored total to be replaced, like a task that has no total yet.
        boolean resetHasErrorPath = -1 == downLoadTask.getErrorType();

        long totalBytes = headResponse.getTotalBytes(); //使用这个总长度

        long totalLength = downLoadTask.getTotalBytes();

        // Example: stored 0 takes the head's 1200. Stored 1000 against a head value of 1200 keeps
        // 1000 and only reports the mismatch, unless obb files exist or the response is chunked.
        if (totalLength == 0 || resetHasErrorPath) {
            downLoadTask.setTotalBytes(totalBytes);
        } else if (totalBytes != totalLength) {
            boolean isHttpChunked = headResponse.isChunked();
            if (downLoadTask.getObbFiles() == null && !isHttpChunked) {
                task.getLogger().reportTotalMismatch(downLoadTask, totalBytes, headResponse);
            }
        }
    }


    //需要应用到 Request 里面去的 Header
    public static void applyViaHeader(HeadResponse headResponse, DownloadTask task) {
        if (null == headResponse) {
            return;
        }
        if (null == task) {
            return;
        }

        Headers headers = headResponse.getHeaders();
        if (null == headers) {
            return;
        }
        String via = headers.get("Via");
        task.putExtra("download.request.header.via", via);
    }

    //mimeType 相关
    public static void applyMimeType(HeadResponse headResponse, DownloadTask task) {
        if (null == headResponse) {
            return;
        }
        if (null == task) {
            return;
        }

        if (TextUtils.isEmpty(task.getSaveDir())) {
            String s = headResponse.getHeaders().get("Content-Type");
            if (s != null) {
                s = s.trim().toLowerCase(Locale.ENGLISH);
                // Parameters are dropped: "Text/HTML; charset=utf-8" becomes "text/html".
                int idx = s.indexOf(';');
                if (idx != -1) {
                    task.setSaveDir(s.substring(0, idx));
                } else {
                    task.setSaveDir(s);
                }
            }
        }
    }
}
