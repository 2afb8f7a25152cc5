/*
 * Downloads an app package together with its expansion (obb) files as one multi-piece ranged job.
 * submitTasks builds or restores a JSON list of pieces, with one for the main file and a
 * ThreadPolicy-sized set per obb file, each obb file first preallocated by createObbFile, and then
 * runs every unfinished piece on a bounded executor. When the pieces stop, onDownloadFinish
 * compares bytes with the expected total, and on a match checkRetry verifies each obb MD5 before
 * the result is reported and stale obb files are removed.
 */
package app.download.head;

import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import app.download.DownloadTask;
import app.download.ObbFileSet;
import app.download.TaskDatabase;
import app.download.error.CancelException;
import app.download.log.DownloadLogger;
import app.download.redirect.UrlRedirector;
import app.download.util.DownloadUtils;
import app.download2.DownloadFileHelper;
import app.download2.PieceSplitter;
import app.download2.ThreadPolicy;
import app.util.FileUtils;
import app.util.JsonUtils;
import app.download.util.ShellUtils;
import f.h.concurrent.BoundedExecutor;
import app.service.ServiceRegistry;
import app.core.stats.StatsTracker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObbDownloadTask
    extends HeadDownloadTask {
  public ObbDownloadTask(DownloadTask config) {
    super(config);
  }

  /**
   * Returns the per-package obb folder under external storage, creating it if needed; the path is
   * returned even when every creation attempt fails, so callers cannot assume it exists.
   */
  public File createObbDir() {
    File candidateObbDir = new File(Environment.getExternalStorageDirectory(),
                                    "/Android/obb/" + this.config.getFileName());
    if (candidateObbDir.exists()) {
      //目录已存在,直接使用
      DownloadLogger.logToThreadLogger("createObb.", "目录已存在无需创建 {},", candidateObbDir);
      return candidateObbDir;
    }
    boolean result = candidateObbDir.mkdirs();
    if (result) {
      DownloadLogger.logToThreadLogger("createObb.", "目录创建成功 {}, exists:{}", candidateObbDir,
                                                 candidateObbDir.exists());
      return candidateObbDir;
    }
    // When mkdirs fails, up to 10 ancestors are collected root-first (inserted at index 0) and
    // each one's ls -l output is logged, showing which level blocks creation.
    List<File> lsList = new ArrayList<>();
    File parentObbDir = candidateObbDir.getParentFile();
    while (parentObbDir != null && lsList.size() < 10) {
      lsList.add(0, parentObbDir);
      String commandResult = ShellUtils.exec2("ls -l " + parentObbDir.getAbsolutePath());
      DownloadLogger.logToThreadLogger("createObb.", "目录{}, 是否存在:{}, ls 权限信息:{}",
                                                 parentObbDir, parentObbDir.exists(),
                                                 commandResult);
      parentObbDir = parentObbDir.getParentFile();
    }

    DownloadLogger.logToThreadLogger("createObb.", "执行mkdirs() 创建文件夹失败, 逐级创建目录");
    // Appending the target last keeps the list parent-before-child, so each mkdir below runs after
    // its parent was attempted.
    lsList.add(candidateObbDir);
    for (File dir : lsList) {
      if (!dir.exists()) {
        boolean ret = dir.mkdir();
        DownloadLogger.logToThreadLogger("createObb.", "执行mkdir() 创建文件夹:{} {}", dir, ret);
      }
    }

    return candidateObbDir;
  }

  /**
   * Deletes every file in the obb pieces' folder that is not the target of a current type-1 piece.
   * The folder comes from the first obb piece's path; with no subtasks or no obb pieces nothing is
   * removed.
   */
  public final void deleteOldObbFiles() {
    if (mSubTasks == null) return;

    Set<String> oldObbFiles = new HashSet<>();
    File obbCacheDir = null;

    List<RangeTask> subTasks = getSubTasks();
    for (RangeTask task : subTasks) {
      // type 1 marks an obb piece
      if (1 != task.getTaskType()) continue;

      String oldObbFileName = task.getFilePath();
      if (null == obbCacheDir) {
        obbCacheDir = new File(oldObbFileName).getParentFile();
      }

      oldObbFiles.add(oldObbFileName);
    }

    if (null == obbCacheDir) return;

    File[] obbs = obbCacheDir.listFiles();
    if (null == obbs) return;

    for (File obb : obbs) {
      DownloadLogger.logMessage("已存在obb文件 {}", obb);

      if (!oldObbFiles.contains(obb.getAbsolutePath())) {
        boolean deleted = obb.delete();
        DownloadLogger.logMessage("删除旧版obb文件 {}, ", obb,
                deleted);
      }
    }
  }

  /**
   * Preallocates fileSize bytes and returns the absolute path, trying the legacy obb folder first,
   * then the context folders. A failure mentioning permission moves on to the next folder; any
   * other IOException is rethrown at once; if all fail on permission the last one is thrown.
   */
  public String createObbFile(String fileName, long fileSize)
      throws IOException {

    String dirState = Environment.getExternalStorageState();
    if (!Environment.MEDIA_MOUNTED.equals(dirState)) {
      throw new CancelException();
    }

    StatsTracker tracker = ServiceRegistry.getInstance().getEventTracker();
    List<File> obbDirList = new ArrayList<>();

    // 1. 尝试创建传统OBB目录
    File obbDir = createObbDir();
    // Each candidate folder's exists, read and write flags are sent as a tracking event.
    if (tracker != null && obbDir != null) {
      String error = "exists:" + obbDir.exists() + ", read:" + obbDir.canRead() + ", write:" + obbDir.canWrite() + " " + obbDir.getPath();
      tracker.track("dev_error_common_count", "app_obb_dir", error);
    }
    obbDirList.add(obbDir);

    // 2. 尝试通过Context获取扩展存储目录
    File[] appObbDirs = DownloadUtils.getContextObbDirs(config.getFileName());
    if (null != appObbDirs) {
      for (File appObbDir : appObbDirs) {
        if (null == appObbDir) continue;
        DownloadLogger.logToThreadLogger("createObb.", "通过context创建OBB文件夹 {} {}", appObbDir, appObbDir.exists());
      }
      if (tracker != null) {
        for (File appObbDir : appObbDirs) {
          if (null == appObbDir) continue;
          String error = "exists:" + appObbDir.exists() + ", read:" + appObbDir.canRead() + ", write:" + appObbDir.canWrite() + " " + appObbDir.getPath();
          tracker.track("dev_error_common_count", "context_obb_dir", error);
        }
      }
      obbDirList.addAll(Arrays.asList(appObbDirs));
    }

    IOException lastException = null;
    for (File dir : obbDirList) {
      if (null == dir) continue;

      File obbFile = new File(dir, fileName);
      try {
        DownloadLogger.logToThreadLogger("createObb.", "游戏obb目录信息 exists: {}, read: {}, write:{}, path:{}", dir.exists(), dir.canRead(), dir.canWrite(), dir);
        DownloadLogger.logToThreadLogger("createObb.", "尝试创建OBB文件 {}", obbFile);
        DownloadFileHelper.preallocate(fileSize, obbFile);
        DownloadLogger.logToThreadLogger("createObb.", "创建OBB文件成功 ");
        return obbFile.getAbsolutePath();
      } catch (IOException e) {
        lastException = e;
        String message = lastException.getMessage();
        DownloadLogger.logToThreadLogger("createObb.", "创建OBB文件失败 {}", message);
        // only permission failures fall through to the next directory
        if (!message.toLowerCase().contains("permission")) {
          throw lastException;
        }
      }
    }

    throw lastException;
  }

  @Override
  public int submitTasks() throws IOException {
    mCurrentSize = config.getCompletedBytes();
    taskArray = (JSONArray) this.config.getExtra("download.tasks.key");
    // Only a fresh task builds pieces: the main file as type 0 with a thread count of 1, then each
    // obb as type-1 pieces. The array is persisted, so later runs reuse the same offsets and obb
    // paths.
    if (taskArray == null || taskArray.length() == 0) {
      // generate apk part
      taskArray = PieceSplitter.buildPieceJsonArrayDefault(config.getUrl(), 1, mHeadResponse.getTotalBytes(), this.config.getTargetPath(), 0, this.config.getMd5());

      // generate obb part
      ObbFileSet obbSet = this.config.getObbFiles();
      List<ObbFileSet.ObbFile> obbList = obbSet.getObbs();
      for (ObbFileSet.ObbFile obb : obbList) {
        int threads = ThreadPolicy.getThreadCount(obb.getDownloadSize());
        String obbSaveFileFullPath = createObbFile(getFileNameFromUrl(
                obb.getDownloadUrl()), obb.getDownloadSize());
        // The chosen path is stored on the obb entry because checkRetry reads it to verify the
        // MD5.
        obb.setFilePath(obbSaveFileFullPath);

        JSONArray tmpArray = PieceSplitter.buildPieceJsonArrayDefault(
                obb.getDownloadUrl(), threads, obb.getDownloadSize(),
                obbSaveFileFullPath, 1, obb.getDownloadMd5());
        for (int i = 0; i < tmpArray.length(); i++) {
          JSONObject obbTask = JsonUtils.getJSONObjectAt(i, tmpArray);
          taskArray.put(obbTask);
        }
      }

      this.config.putExtraAndPersist("download.tasks.key", taskArray, true);
    }

    mSubTasks = PieceSplitter.buildPieceTasks(this, taskArray);
    updateCurrentSize();
    int size = mSubTasks.size();
    // Dispatcher and executor are sized from the piece count so all pieces can run at once; the
    // dispatcher allows twice as many requests as pieces.
    httpClient.dispatcher().setMaxRequests(size*2);
    executor = new BoundedExecutor(size, size, 60000, 1000) {
    };
    int count = 0;
    List<RangeTask> subTasks = getSubTasks();
    for (RangeTask t : subTasks) {
      // A piece is done when bytes written from its start equal its length, e.g. start 1000,
      // position 1500, total 500; such pieces are skipped and not counted in the return value.
      if (t.getPosition() - t.getStartOffset() == t.getTotal()) continue;

      executor.submit(t);
      DownloadLogger.logMessage("submit task {} ", t);
      ++count;
    }

    return count;
  }

  @Override
  public boolean checkRetry() {
    boolean ok = super.checkRetry();
    if (!ok) {
      return false;
    }

    ObbFileSet obbSet = this.config.getObbFiles();
    List<ObbFileSet.ObbFile> obbs = obbSet.getObbs();
    for (ObbFileSet.ObbFile obb : obbs) {
      String md5 = obb.getDownloadMd5();
      if (TextUtils.isEmpty(md5)) continue;
      String fileFullPath = obb.getFilePath();
      File obbFile = new File(fileFullPath);
      long startAt = System.currentTimeMillis();
      String obbFileMd5 = DownloadUtils.computeMd5(obbFile);
      ok = md5.equalsIgnoreCase(obbFileMd5);
      DownloadLogger.logMessage("obb file {} md5 check result {},time: {}ms",
              obb.getFilePath(), ok, System.currentTimeMillis() - startAt);
      if (!ok) {
        updateStatus(8, true);
        FileUtils.deleteByPath(obb.getFilePath());
        UrlRedirector.switchToRandomHost(this.config);
        break;
      }
    }

    return ok;
  }

  /**
   * The name is guessed from the URL alone, since no Content-Disposition or MIME type is passed.
   */
  public final String getFileNameFromUrl(String downloadUrl) {
    return URLUtil.guessFileName(downloadUrl, null, null);
  }

  @Override
  public void onDownloadFinish(Response response) {
    updateCurrentSize();
    DownloadLogger.logMessage("下载任务完成，已下载:{}，总大小：{}", mCurrentSize,
                                            config.getTotalSize());
    if (mCurrentSize != config.getTotalSize()) {
      Throwable error = null;
      for (RangeTask task : getSubTasks()) {
        if (task.getExecutionCount() > 0) {
          error = task.getError();
          break;
        }
      }
      if (!isCancelled()) {
        onFailure(mCall, response, error);
      }
    } else {
      if (checkRetry()) {
        onResult(response);
        deleteOldObbFiles();
      }
    }

    TaskDatabase.updateTask(config);
  }
}
