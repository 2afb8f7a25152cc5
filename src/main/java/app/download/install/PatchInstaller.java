/*
 * Adds a patch-merge step in front of the base install flow. A task whose isCancelled() is true is
 * treated as holding an unmerged patch. For such a task, onPrepare marks status 18 and merges the
 * patch with the APK already installed on the device. On success it sets status 4 and continues;
 * on failure it reports the failure, deletes the task and disables the run. A successful merge
 * points the task at the merged file and clears the flag, so the task is not merged again.
 */
package app.download.install;

import com.framework.helpers.AppNativeHelper;

import app.download.DownloadManager;
import app.download.DownloadTask;
import app.download.TaskDatabase;
import app.download.log.DownloadLogger;
import app.download.util.DownloadUtils;
import app.download.util.PatchFailReporter;
import app.packages.PackageUtils;
import app.util.FileUtils;

import java.io.File;

public class PatchInstaller extends BaseInstaller
{
    public PatchInstaller(DownloadTask downloadTask)
    {
        super(downloadTask);
    }

    @Override
    public void onPrepare()
    {
        // Tasks with no pending patch go straight to the base onPrepare.
        if (downloadTask.isCancelled())
        {
            DownloadLogger.logTaskMessage(downloadTask, "开始进行补丁文件合并");
            handleStatus(18);
            boolean mergeResult = mergeIfNeeded(downloadTask);
            DownloadLogger.logTaskMessage(downloadTask, "补丁文件合并结束 result:" + mergeResult);
            // Status 22 deletes the task. super.onPrepare runs afterwards only when the merge
            // succeeded.
            handleStatus(mergeResult ? 4 : 22);
            if (!mergeResult)
            {
                enabled = false;
                return;
            }
        }
        super.onPrepare();
    }

    @Override
    public void handleStatus(Integer status)
    {
        switch (status)
        {
            // Saved at once, so the merging state is stored while the merge runs.
            case 18:
                downloadTask.applyState(18);
                TaskDatabase.updateTask(downloadTask);
                break;
            case 22:
                DownloadLogger.logTaskMessage(downloadTask, "补丁合并失败, 删除下载任务");
                PatchFailReporter.report(downloadTask);
                DownloadManager.getInstance().deleteTask(downloadTask, true);
                break;
            // Handled here because the base switch would turn 4, which is not above 100, into
            // state 5.
            case 4:
                downloadTask.applyState(4);
                break;
            default:
                super.handleStatus(status);
                break;
        }
    }

    /**
     * Returns true with no work when no patch is pending. Otherwise the installed APK for the
     * task's file name is the merge base, and a null file makes mergePatchFile fail.
     */
    public final boolean mergeIfNeeded(DownloadTask task)
    {
        if (task.isCancelled())
        {
            File beforeFile = PackageUtils.getInstalledApkFile(task.getFileName());
            if (beforeFile != null)
            {
                DownloadLogger.logTaskMessage(downloadTask, "本地安装的游戏路径:" + beforeFile + ", exist:" + beforeFile.exists() + ", canRead:" + beforeFile.canRead());

            }
            return mergePatchFile(beforeFile, task);
        } else
        {
            return true;
        }
    }


    /**
     * Returns false at once when the base file is null or missing. Otherwise it makes up to three
     * applyPatch attempts and sleeps one second after each failure, including the third.
     */
    public static boolean mergePatchFile(File beforeFile, DownloadTask task)
    {
        if (beforeFile == null || !beforeFile.exists()) return false;
        // The installed APK is marked read-only before it is used as the merge base.
        beforeFile.setReadOnly();
        final String patchFilePath = task.getTargetPath();
        // The output name comes from the patch path with every "-patch" removed, then split into
        // directory, name and suffix; /d/game-patch.apk gives /d, game and apk. With no '/' in the
        // path, all three stay empty.
        final String beforeCombinePath = patchFilePath.replace("-patch", "");
        DownloadLogger logger = new DownloadLogger(task);
        // 1. gen target name
        int namePosition = beforeCombinePath.lastIndexOf('/');
        String filePath = "", fileName = "", suffix = "";
        if (namePosition > -1)
        {
            filePath = beforeCombinePath.substring(0, namePosition);
            fileName = beforeCombinePath.substring(namePosition + 1);
        }
        int sufIndex = fileName.lastIndexOf('.');
        if (sufIndex > -1 && sufIndex < fileName.length())
        {
            suffix = fileName.substring(sufIndex + 1);
            fileName = fileName.substring(0, sufIndex);
        }

        int makeTimes = 0;
        int maxTimes = 3;
        String newFilePath;
        File newFile = null;
        // out put path
        while (makeTimes++ < maxTimes)
        {
            // Each attempt builds a fresh output path and hashes the patch again; the hash is sent
            // only with failure reports.
            newFilePath = DownloadUtils.buildOutputPath(filePath, fileName, suffix);
            newFile = new File(newFilePath);
            DownloadLogger.logTaskMessage(task, "合并后的输出文件路径:" + newFilePath + ", exist:" + newFile.exists() + ", canWrite:" + newFile.canWrite());

            // 补丁文件md5
            String patchMD5 = DownloadUtils.getFileMd5(new File(patchFilePath));
            // 补丁文件merge开始时间
            long startTime = System.currentTimeMillis();

            DownloadLogger.logTaskMessage(task, "开始调用AppNativeHelper.applyPatch()方法");
            int applyResult = AppNativeHelper.applyPatch(beforeFile.getPath(), patchFilePath, newFilePath);
            long consumeTime = System.currentTimeMillis() - startTime;
            DownloadLogger.logTaskMessage(task, "调用AppNativeHelper.applyPatch结束, result:" + applyResult + ", duration:" + consumeTime);

            // 记录补丁合并日志
            if (applyResult == 0)
            {
                // Result 0 counts as success: the patch file is deleted and the task now points at
                // the merged output.
                logger.reportPatchApply(task, applyResult, consumeTime, "", null);
                // 删除补丁文件
                FileUtils.deleteByPath(patchFilePath);
                task.setTargetPath(newFilePath);
                task.setCancelled(false);
                return true;
            } else
            {
                logger.reportPatchApply(task, applyResult, consumeTime, patchMD5, beforeFile);
            }
            try
            {
                DownloadLogger.logTaskMessage(task, "合并失败 sleep 1秒后重试");
                Thread.sleep(1000L);
            } catch (InterruptedException e)
            {
            }
        }
        return false;
    }
}
