/*
 * Splits a file into byte ranges for parallel download and turns those range descriptions into
 * tasks. buildPieceJsonArray counts the file in whole megabytes and spreads that count evenly over
 * taskCount pieces, with the last piece running to the end of the file. Each piece JSON holds
 * inclusive byte offsets and 1-based megabyte block numbers. The two buildPieceTasks overloads
 * wrap each JSON entry, in array order, as a RangeTask or a PieceRangeTask for the given parent
 * task.
 */
package app.download2;

import app.util.JsonUtils;
import app.download.head.HeadDownloadTask;
import app.download.head.PieceDownloadTask;
import app.download.head.PieceRangeTask;
import app.download.head.DownloadTask;
import app.download.head.RangeTask;
import common.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PieceSplitter {
    /**
     * 通过下载任务创建分块下载任务列表
     *
     * @param headDownloadTask 头部下载任务
     * @param pieces           子下载任务列表
     * @return 任务列表
     */
    public static List<DownloadTask> buildPieceTasks(final HeadDownloadTask headDownloadTask, JSONArray pieces) {
        List<DownloadTask> tasks = new ArrayList<>();
        for (int i = 0; i < pieces.length(); i++) {
            JSONObject pieceJson = JsonUtils.getJSONObjectAt(i, pieces);
            RangeTask task = new RangeTask(headDownloadTask, pieceJson);
            tasks.add(task);
        }

        return tasks;
    }

    /**
     * 创建分块下载需要的json数据
     *
     * @param downloadUrl 下载地址
     * @param taskCount   任务数量
     * @param totalBytes  文件总长度
     * @param fileName    文件名称
     * @param iniType     任务类型
     * @param etag        Etag
     * @return JSONArray 分块任务的信息
     */
    public static JSONArray buildPieceJsonArray(String downloadUrl, int taskCount, long totalBytes, String fileName, int iniType, String etag) {
        JSONArray array = new JSONArray();

        // The megabyte count is rounded up: 5.5 MiB (5767168 bytes) gives 6.
        long MINI_SIZE = (int) (totalBytes / (1024 * 1024));
        if (totalBytes % (1024 * 1024) > 0)
            ++MINI_SIZE;

        //按 MB 块数平均切文件
        long increasedSize = MINI_SIZE / taskCount;

        for (int index = 0; index < taskCount; index++) {
            //开始块
            long startIncreased = index * increasedSize;
            // Block numbers are 1-based while byte offsets are 0-based, so piece 0 starts at block
            // 1 and byte 0.
            long startPieceOffset = (startIncreased + 1);

            //结束块
            long endIncreased = (index + 1) * increasedSize;

            long startOffset = startIncreased * (1024 * 1024);
            long endOffset;

            //最后一块取到文件末尾
            if (index == taskCount - 1) {
                endIncreased = MINI_SIZE;
                // The end offset is inclusive, so the last piece ends at totalBytes - 1.
                endOffset = totalBytes - 1;
            } else {
                endOffset = endIncreased * (1024 * 1024) - 1;
            }
            long take = endOffset - startOffset + 1;

            try {
                JSONObject pieceJson = buildPieceJson(downloadUrl, startOffset, endOffset, take, index, fileName, iniType, etag);
                // The same value is stored as both pieceVerifyOffset and startPieceOffset.
                pieceJson.put("pieceVerifyOffset", startPieceOffset);

                pieceJson.put("startPieceOffset", startPieceOffset);
                pieceJson.put("endPieceOffset", endIncreased);

                array.put(pieceJson);
            } catch (JSONException e) {
                AppLogger.log("\u521b\u5efa\u4e0b\u8f7d\u4efb\u52a1\u5931\u8d25");
            }
        }

        return array;
    }

    /**
     * 通过下载任务创建分块下载任务列表
     *
     * @param downloadTask 分块下载任务
     * @param pieces       子下载任务列表
     * @return 任务列表
     */
    public static List<DownloadTask> buildPieceTasks(PieceDownloadTask downloadTask, JSONArray pieces) {
        // Same as above, but creates PieceRangeTask entries.
        List<DownloadTask> tasks = new ArrayList<>();
        for (int i = 0; i < pieces.length(); i++) {
            JSONObject pieceJson = JsonUtils.getJSONObjectAt(i, pieces);
            PieceRangeTask task = new PieceRangeTask(downloadTask, pieceJson);
            tasks.add(task);
        }

        return tasks;
    }


    /**
     * Identical to buildPieceJsonArray, with the same arguments.
     */
    public static JSONArray buildPieceJsonArrayDefault(String downloadUrl, int taskCount, long totalBytes, String fileName, int iniType, String etag) {
        return buildPieceJsonArray(downloadUrl, taskCount, totalBytes, fileName, iniType, etag);
    }

    public static JSONObject buildPieceJson(String downloadUrl, long startOffset, long endOffset, long take, int index, String fileName, int iniType, String etag) throws JSONException {
        JSONObject pieceJson = new JSONObject();
        pieceJson.put("downloadUrl", downloadUrl);
        pieceJson.put("startOffset", startOffset);
        pieceJson.put("endOffset", endOffset);
        // position starts at startOffset, and total is the inclusive range length (endOffset -
        // startOffset + 1).
        pieceJson.put("position", startOffset);
        pieceJson.put("total", take);
        pieceJson.put("taskNumber", index);
        pieceJson.put("filePath", fileName);
        pieceJson.put("taskType", iniType);
        pieceJson.put("apiMd5", etag);
        return pieceJson;
    }
}
