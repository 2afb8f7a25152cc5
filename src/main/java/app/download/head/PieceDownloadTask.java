/*
 * Multi-threaded ranged download that splits the file into pieces carrying verification offsets.
 * It can also run a TrTask in VerifyMode.Pieces. submitTasks picks a thread count and reuses the
 * persisted piece list, or rebuilds it when that list lacks pieceVerifyOffset. It then submits
 * each unfinished RangeTask, plus the TrTask while download.tr.success is false. When TrTask
 * finishes, trSuccess is refreshed, and checkRetry uses it to choose between piece-level MD5
 * verification and the parent's check. onPieceVerifyFailed cancels the task. After more than four
 * failures it falls back to a plain multi-threaded download, then either re-queues with a switched
 * host and DNS or sets state 7.
 */
package app.download.head;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.JsonUtils;
import app.download.HttpClientType;
import app.download.log.DownloadLogger;
import app.download2.OkHttpDownloadRequestHelper;
import app.download.task.PieceMd5Verifier;
import app.download2.PieceSplitter;
import app.download2.ThreadPolicy;
import app.download.dns2.DnsHostSwitcher;
import app.download.dns2.DnsType;
import app.download.verify.VerifyMode;

public class PieceDownloadTask extends HeadDownloadTask {
    /**
     * Boxed flag seeded from the model's download.tr.success and refreshed in onSubTaskDone when
     * the TrTask finishes.
     */
    public Boolean trSuccess;
    public TrTask trTask;


    public PieceDownloadTask(app.download.DownloadTask config) {
        super(config);
        trSuccess = getConfig().getExtraOrDefault("download.tr.success", false);
    }

    public TrTask getTrTask() {
        return trTask;
    }

    public Boolean getTrSuccess() {
        return trSuccess;
    }

    /**
     * Returns false for a null or empty array, and true as soon as any element has
     * pieceVerifyOffset.
     */
    public final boolean hasPieceVerifyOffset(JSONArray array) {
        if (array == null) {
            return false;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = JsonUtils.getJSONObjectAt(i, array);
            if (obj.has("pieceVerifyOffset")) {
                return true;
            }
        }
        return false;
    }

    public void onPieceVerifyFailed(int errorCount) {
        // After the first report cancels this task, later reports return here without doing
        // anything.
        if (isCancelled()) {
            return;
        }
        cancel();
        getLogger().appendLog("分片校验失败, 次数 {}", errorCount);
        int MAX_ERROR_COUNT = 4;
        // The fallback starts only above 4: errorCount 5 triggers it, while 4 does not.
        if (errorCount > MAX_ERROR_COUNT) {
            getLogger().dumpLogs(getConfig(), this);
            getLogger().appendLog("超过最大次数 {}, 切换成普通多线程下载", MAX_ERROR_COUNT);
            getConfig().putExtra("download.tr.success", false);
            getConfig().getExtraOrDefault("download.tr.id", "");
            getConfig().clearEngine(HttpClientType.OKHttp);
            // 手动置完成的byte
            long completedBytes = 0;
            for (RangeTask task : getSubTasks()) {
                completedBytes += task.getPosition() - task.getStartOffset();
            }
            getConfig().setCompletedBytes(completedBytes);
        }

        // Runs whether or not the fallback happened. If the host or DNS can be switched, the whole
        // model is requested again; otherwise the model is set to state 7.
        if (DnsHostSwitcher.switchHostIfKidnapped(dnsConfig, getConfig())) {
            int hostMode = getConfig().getExtraOrDefault("download.dns.kidnap.host.key", 0);
            int dnsType = getConfig().getExtraOrDefault("download.open.http.dns", 0);
            getLogger().appendLog("片验证失败，切换 域名:{} dns:{}  成功, 重新添加到队列",DnsHostSwitcher.HostMode.valueOf(hostMode), DnsType.valueOf(dnsType));
            OkHttpDownloadRequestHelper.INSTANCE.request(getConfig());
        } else {
            getLogger().appendLog("经过dns和https切换后仍然下载失败, 变更为网络错误", new Object[0]);
            getConfig().setState(7, true);
        }
    }

    @Override
    public int submitTasks() {
        Integer configThread = (Integer) getConfig().getExtra("download.concurrent.download.thread");
        // A positive thread count stored in the model wins; otherwise ThreadPolicy chooses one
        // from the head response's total bytes, so mHeadResponse must already be set.
        int threadCount = configThread != null && configThread > 0 ? configThread : ThreadPolicy.getThreadCount(mHeadResponse.getTotalBytes());

        executor = createExecutor(threadCount);

        // Starts from the persisted byte count; updateCurrentSize then adjusts it once the piece
        // tasks exist.
        mCurrentSize = getConfig().getCompletedBytes();
        taskArray = (JSONArray) getConfig().getExtra("download.tasks.key");

        // task 不存在,或者 task 存在但是缺少 pieceVerifyOffset 字段
        if (taskArray == null || taskArray.length()== 0 || !hasPieceVerifyOffset(taskArray)) {
            taskArray = PieceSplitter.buildPieceJsonArray(getConfig().getUrl(),threadCount, mHeadResponse.getTotalBytes(),
                    getConfig().getTargetPath(), 0, getConfig().getMd5());
            // Persisting the rebuilt list lets a resumed run reuse the same split and offsets.
            getConfig().putExtraAndPersist("download.tasks.key", taskArray, false);
        }

        mSubTasks = PieceSplitter.buildPieceTasks(this, taskArray);
        updateCurrentSize();
        int taskSize = 0;

        // TrTask runs only while earlier runs have not recorded success, and it counts toward the
        // returned size.
        if (!trSuccess) {
            trTask = new TrTask(this, VerifyMode.Pieces);
            executor.submit(trTask);
            taskSize++;
            mLogger.appendTaggedLog("submitTask.","提交种子下载任务 {} ", trTask);
        }

        for (RangeTask task : getSubTasks()) {
            // A piece is skipped when fully downloaded: start 1000, total 500 and position 1500
            // give 500, which equals the total.
            if (task.getPosition() - task.getStartOffset() != task.getTotal()) {
                executor.submit(task);
                mLogger.appendTaggedLog("submitTask.","提交APK下载任务 {} ", task);
                taskSize++;
            }
        }

        // Number of tasks actually submitted; it is 0 when every piece is done and TrTask already
        // succeeded.
        return taskSize;
    }


    @Override
    public boolean checkRetry() {
        // Without TR success, the parent's check is used. With it, PieceMd5Verifier runs, the
        // status is set to 4, and true is returned.
        if (!getTrSuccess()) {
            DownloadLogger.logMessage("mTrSuccess 为false, 使用校验整个文件MD5的方式");
            return super.checkRetry();
        }
        DownloadLogger.logMessage("分片MD5校验成功");
        PieceMd5Verifier.verify(getConfig());
        updateStatus(4, false);
        return true;
    }


    @Override
    public void onSubTaskDone(DownloadTask task) {
        if (task instanceof TrTask) {
            // Refreshed before the parent handles completion.
            trSuccess = getConfig().getExtraOrDefault("download.tr.success", false);
        }
        super.onSubTaskDone(task);
    }

    public void setTrSuccess(Boolean trSuccess) {
        this.trSuccess = trSuccess;
    }
}
