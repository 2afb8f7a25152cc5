/*
 * Keeps the download tasks in a map keyed by file name, mirrored in the database through
 * TaskDatabase, behind a singleton that is built lazily. When the singleton is built in the
 * configured download process, it reloads the stored tasks, runs a one-time migration and hands
 * each task to DownloadDispatcher according to its state number. The public methods add, resume,
 * restart, cancel and delete tasks, and tell the registered TaskEventListeners about Add and
 * Remove, except while a reload runs. Package broadcasts finish or cancel the task whose file name
 * equals the package name.
 */
package app.download;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;

import app.download.db.DownloadDbHelper;
import app.download.grayscale.GrayscaleTest;
import app.download.install.InstallRecordManager;
import app.download.log.DownloadStore;
import app.download.retry2.RetryPolicy;
import app.download.util.DownloadUtils;
import app.network.NetworkUtils;
import app.packages.PackageUtils;
import app.prefs.PrefsFacade;
import app.service.ServiceRegistry;
import app.util.AppContext;
import app.util.FileUtils;
import app.util.ThreadUtils;

import common.log.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadManager {
    /**
     * notifyListeners reads this list through an array copy, so a listener registered during a
     * callback is not called for that event.
     */
    public List<TaskEventListener> eventListeners = new ArrayList<>();
    
    /**
     * The check runs under the class lock, the same lock createInstance holds while loading, so
     * only one instance is built and other threads wait until it is loaded.
     */
    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }
    
    /**
     * The null check is repeated under the class lock, so only the first caller builds the
     * instance. Tasks are reloaded only when isDownloadProcess is true, so in any other process
     * the instance starts with an empty map.
     */
    public static void createInstance() {
        synchronized (DownloadManager.class) {
            if (instance == null) {
                instance = new DownloadManager();
                if(DownloadManager.isDownloadProcess()) {
                    instance.reloadTasks();
                }
            }
        }
    }


    /**
     * The map is cleared and refilled from the database. loading stays true for the whole pass, so
     * no listener hears about restored tasks. The migration may drop rows from the list before it
     * is scanned. A row with an empty file name or URL never enters the map.
     */
    public synchronized void reloadTasks() {
        this.loading = true;
        tasks.clear();
        List<DownloadTask> temps = TaskDatabase.queryAllTasks();
        if (temps != null && temps.size() > 0) {
            // 判断是否需要数据迁移下
            migrateTasks(temps);
            
            String pkg = AppContext.getContext().getPackageName();
            for (final DownloadTask task : temps) {
                // A task for this app whose archive version equals the running version counts as
                // already installed. It is put in the map first, so onPackageAdded finds it.
                if (pkg.equals(task.getFileName()) && !TextUtils.isEmpty(task.getTargetPath()) && new File(task.getTargetPath()).exists()
                        && ServiceRegistry.getInstance().getAppInfo().getVersionCode() == getArchiveVersionCode(task.getTargetPath())) {
                    AppLogger.debug("检测到游戏已经安装完成 %s", task.getName());
                    tasks.put(task.getFileName(), task);
                    onPackageAdded(pkg);
                } else if (!TextUtils.isEmpty(task.getFileName()) && !TextUtils.isEmpty(task.getUrl())) {
                    tasks.put(task.getFileName(), task);
                    // States 0, 1, 12 and 13 are dispatched at once. States 5 and 11 go to
                    // onPackageRemoved if their package is not installed. State 7 is dispatched
                    // unless the server-file-not-found extra is set. State 18 is dispatched from a
                    // background thread. Any other state just stays in the map.
                    switch (task.getState()) {
                        case 0:
                        case 1:
                        case 12:
                        case 13:
                            DownloadDispatcher.dispatch(task);
                            break;
                        case 5:
                        case 11:
                            if (!PackageUtils.isInstalled(task.getFileName())) {
                                onPackageRemoved(task.getFileName());
                            }
                            break;
                        case 7:
                            // Such a task stays in state 7 until resumeTask, which accepts state
                            // 7, dispatches it.
                            if (task.getExtraOrDefault("download.server.file.not.found", false)) {
                                AppLogger.warn("404错误的下载任务不进行自动重试");
                            } else {
                                DownloadDispatcher.dispatch(task);
                            }
                            break;
                        case 18:
                            ThreadUtils.runOnBackground(new Runnable() {

                                @Override
                                public void run() {
                                    DownloadDispatcher.dispatch(task);
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        this.loading = false;
    }
    
    /**
     * Returns the map itself, not a copy, so callers see later additions and deletions.
     */
    public Map<String, DownloadTask> getAllTasks() {
        return this.tasks;
    }

    /**
     * Counts tasks whose priority, stored in the "visibility" column, is exactly 1. Runs under
     * the manager lock.
     */
    public synchronized int countRunningVisible() {
        int count = 0;
        for (DownloadTask t : this.tasks.values()) {
            if (t.isActive() && t.getPriority() == 1) {
                count++;
            }
        }
        return count;
    }
    
    /**
     * Passes true, so the target file and the log and tr files are deleted as well.
     */
    public synchronized boolean cancelTask(final DownloadTask task) {
        return deleteTask(task, true);
    }
    
    /**
     * Only states 3, 7, 20, 21, 8 and 9 move to state 1 and are dispatched; any other state, or a
     * null task, returns false. The failure count is reset for every state except 21, even when
     * the task is then not resumed.
     */
    public synchronized boolean resumeTask(final DownloadTask task) {
        if (task == null) {
            return false;
        }

        boolean result = false;
        int state = task.getState();
        if (state != 21) {
            RetryPolicy.INSTANCE.resetFailureCount(task);
        }

        if (state == 3
                || state == 7
                || state == 20
                || state == 21
                || state == 8
                || state == 9) {
            task.applyState(1);
            DownloadDispatcher.dispatch(task);
            result = true;
        }
        return result;
    }
    
    /**
     * A task in state 1, 0, 21 or 12 goes to state 3, loses its resume flag and is cancelled. It
     * is not dispatched again here; resumeTask accepts state 3 and starts it anew.
     */
    public synchronized boolean restartTask(final DownloadTask task) {
        if (task == null) {
            return false;
        }

        int state = task.getState();
        if (state == 1
                || state == 0
                || state == 21
                || state == 12) {
            task.applyState(3);
            clearResumeFlag(task);
            task.cancel();
            return true;
        }
        return false;
    }
    
    /**
     * If the file name is already a key, the existing entry and row stay and no Add event is sent.
     * The task passed in still goes through the Wi-Fi check below and may be dispatched. An empty
     * URL throws before anything is stored.
     */
    public synchronized void addTask(final DownloadTask task) {
        if (task == null) {
            return;
        }

        if(TextUtils.isEmpty(task.getUrl())) {
            throw new IllegalArgumentException("URL should not be empty");
        }

        if(!this.tasks.containsKey(task.getFileName())) {
            this.tasks.put(task.getFileName(), task);

            long id = TaskDatabase.insertTask(task);
            if (id >= 0) {
                task.setRowId(id);
            }

            // 首次添加任务, 提醒所有监听者.
            notifyListeners(task, TaskEvent.Add);
        }

        Boolean isWifi = NetworkUtils.getNetworkState().isWifiConnected();
        Boolean isWifiDownload = (Boolean)PrefsFacade.get(DownloadKeys.IS_WIFI_DOWNLOAD);
        
        // The task is held back only when all three hold. Example: preference on, mobile data and
        // a Wi-Fi-only task give state 21 with wait_wifi_state set to 1; with Wi-Fi connected the
        // same task is dispatched.
        if(isWifiDownload && !isWifi && task.isWifiOnly()) {
            task.putExtra("wait_wifi_state", 1);
            task.applyState(21);
        } else {
            DownloadDispatcher.dispatch(task);
        }
    }
        
    
    /**
     * A missing resume_download extra counts as 0, and the extra is rewritten only when it is
     * exactly 1.
     */
    public final void clearResumeFlag(DownloadTask task) {
        int isResume = 0;
        Integer tmp = (Integer)task.getExtra("resume_download");
        if(tmp != null) {
            isResume = tmp;
        }
        if(1 == isResume) {
            task.putExtra("resume_download",0);
        }
    }
                
    
    public DownloadStore getStorage() {
        return this.store;
    }
    
    /**
     * Returns false unless the task's file name is a key. Otherwise it sets state 6, removes the
     * map entry and the database row, cancels the task, and deletes the target, log_file and
     * tr_file paths when file is true. It then sends Remove.
     */
    public synchronized boolean deleteTask(final DownloadTask task, boolean file) {
        if (task == null) {
            return false;
        }
        
        if (this.tasks.containsKey(task.getFileName())) {
            task.applyState(6);
            this.tasks.remove(task.getFileName());
            DownloadDbHelper db = DownloadDbHelper.getInstance();
            db.delete2(task.getContentUri(), null, null, null);
            task.cancel();

            // delete file
            if (file) {
                FileUtils.deleteByPath(task.getTargetPath());

                String str = (String)task.getExtra("log_file");
                FileUtils.deleteByPath(str);

                str = (String)task.getExtra("tr_file");
                FileUtils.deleteByPath(str);
            }

            notifyListeners(task, TaskEvent.Remove);
            return true;
        }
        
        return false;
    }
    
    /**
     * The package is the text after the first colon of the data string; for example,
     * package:com.example.game gives com.example.game.
     */
    public void onPackageBroadcast(Intent intent) {
        if(intent == null) {
            return;
        }
        String action = intent.getAction();
        String scheme = intent.getDataString();
        String pkg = scheme.substring(scheme.indexOf(":") + 1);
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            onPackageAdded(pkg);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            onPackageRemoved(pkg);
        }
    }

    /**
     * Only tasks in states 17, 4, 5 or 10 change. The archive is deleted and the state set to 11
     * when auto-clear is on or the package is this app; otherwise the state becomes 5. The row is
     * saved either way. The install record is cleared for any non-empty package, with or without a
     * task.
     */
    public final void onPackageAdded(String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            final DownloadTask task = getTask(pkg);
            if (task != null && (task.getState() == 17
                    || task.getState() == 4
                    || task.getState() == 5
                    || task.getState() == 10
            )) {
                // 发现新游戏完成, 这里要处理下安装包
                boolean clear = (Boolean) PrefsFacade.get(DownloadKeys.IS_PACKAGE_AUTOCLEAR);
                Context cxt = AppContext.getContext();
                if (clear || pkg.equals(cxt.getPackageName())) {
                    boolean deleted = FileUtils.deleteByPath(task.getTargetPath());
                    AppLogger.debug("删除安装包 %s, 结果：%s", task.getTargetPath(), deleted);
                    task.applyState(11);
                } else {
                    task.applyState(5);
                }
                TaskDatabase.updateTask(task);
            }
            
            // 清理安装记录
            InstallRecordManager.getInstance().onInstallFinished(pkg);
        }
    }

    /**
     * 判断当前进程是否是下载进程
     */
    public static boolean isDownloadProcess() {
        // The name comes from the ALLOW_DOWNLOAD_PROCESS meta-data and is cached in
        // downloadProcessName, so the manifest is read only while the cache is empty; without the
        // key, the package name is used. The result is true only if a running process has this pid
        // and exactly that name.
        Context cxt = AppContext.getContext();
        String curpkg = cxt.getPackageName();
        
        if(TextUtils.isEmpty(downloadProcessName)) {
            try {
                PackageManager pm = cxt.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(curpkg, PackageManager.GET_META_DATA);
                if (ai == null || ai.metaData == null
                        || !ai.metaData.containsKey("ALLOW_DOWNLOAD_PROCESS")) {
                    AppLogger.error("在AndroidManifest.xml 文件中添加一条  meta-data name=\"ALLOW_DOWNLOAD_PROCESS\" value=\"packageName\" 的配置");
                }
                
                if (ai != null && ai.metaData != null) {
                    downloadProcessName = (String)ai.metaData.get("ALLOW_DOWNLOAD_PROCESS");
                }
            } catch (PackageManager.NameNotFoundException e) {
                AppLogger.debug(e);
            }
        }
        
        if(TextUtils.isEmpty(downloadProcessName)) {
            downloadProcessName = curpkg;
            AppLogger.info("AndroidManifest.xml文件中没有配置下载库的进程名, 使用默认包名:" + downloadProcessName);
        }
        
        if(!TextUtils.isEmpty(downloadProcessName)) {
            ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
            if (infos != null) {
                int pid = Process.myPid();
                Iterator<ActivityManager.RunningAppProcessInfo> infoIterator = infos.iterator();
                while (infoIterator.hasNext()) {
                    ActivityManager.RunningAppProcessInfo appProcess = infoIterator.next();
                    // The process name must equal the configured download process name.
                    if (appProcess.pid == pid && downloadProcessName.equals(appProcess.processName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * getPackageArchiveInfo returns null for an archive it cannot parse. The exception that
     * follows is caught, and 0 is returned.
     */
    public static int getArchiveVersionCode(String path) {
        int versionCode = 0;
        try {
            PackageManager pm = AppContext.getContext().getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            versionCode = info.versionCode;
        } catch (Exception e) {
            AppLogger.warn(e);
        }
        return versionCode;
    }

    /**
     * Only tasks whose isError is true change. If the downloaded file is gone, the task is
     * cancelled, which deletes it; if the file exists, it moves to state 4.
     */
    public final void onPackageRemoved(String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            final DownloadTask task = getTask(pkg);
            if (task != null) {
                if (task.isError()) {
                    File file = new File(task.getTargetPath());
                    if (!file.exists()) {
                        cancelTask(task);
                    } else {
                        task.applyState(4);
                    }
                }
            }
        }
    }
    
    public DownloadTask getTask(String pkg) {
        return this.tasks.get(pkg);
    }

    /**
     * Runs at most once: it needs the migrate preference to be true and a non-empty list, and it
     * clears the preference before touching any task. Each active task that canSplit is reset to
     * state 1 with no message and zero bytes. A task whose save-dir suffix is ppk also loses its
     * row and log file and is dropped from the list.
     */
    public void migrateTasks(List<DownloadTask> list) {
        if(!(Boolean)PrefsFacade.get(DownloadKeys.DOWNLOAD_TASK_MIGRATE)) {
            return;
        }
        if(list == null || list.isEmpty()) {
            return;
        }

        PrefsFacade.set(DownloadKeys.DOWNLOAD_TASK_MIGRATE, false);
        // 可以进行数据迁移
        for(int i = 0; i < list.size(); i++) {
            DownloadTask task = list.get(i);
            if(!task.canSplit()) {
                continue;
            }
            if(!task.isActive()) {
                continue;
            }
            task.applyState(1);
            task.setMessage("");
            task.setCompletedBytes(0L);
            task.isFileComplete();

            String suffix = DownloadUtils.getSuffix(task.getSaveDir());
            if("ppk".equals(suffix)) {
                DownloadDbHelper.getInstance().delete2(task.getContentUri(), null, null, null);
                FileUtils.deleteByPath((String)task.getExtra("log_file"));
                // The next task shifts into index i, so stepping back keeps it from being skipped.
                // With [A, B], removing A at i = 0 sets i to -1; the loop raises it to 0 and B is
                // checked.
                list.remove(i);
                // 重置一下计数器
                i--;
            }
        }
    }

    public StatusListener getStatusListener() {
        return this.statusListener;
    }

    /**
     * The array copy lets a listener add or remove listeners during its callback without
     * disturbing this loop.
     */
    public synchronized void notifyListeners(DownloadTask task, TaskEvent event) {
        if (this.loading) {
            return;
        }
        TaskEventListener[] listeners = this.eventListeners.toArray(new TaskEventListener[this.eventListeners.size()]);
        for (TaskEventListener listener : listeners) {
            listener.onTaskEvent(event, task);
        }
    }
    
    public static DownloadManager instance;

    /**
     * Empty until isDownloadProcess resolves it, after which the manifest is not read again.
     */
    public static String downloadProcessName = "";

    public DownloadStore store;
    public Map<String, DownloadTask> tasks;
    /**
     * True only during reloadTasks, which keeps notifyListeners silent.
     */
    public boolean loading;

    public StatusListener statusListener;
    
    /**
     * Registers a network listener that overrides no callbacks, marks install records finished and
     * pulls the grayscale config. Tasks are loaded by createInstance, not here.
     */
    public DownloadManager() {
        this.tasks = new HashMap<>();
        NetworkUtils.addListener(new NetworkUtils.NetworkListener(){});
        InstallRecordManager.getInstance().markInstallFinished();
        GrayscaleTest.INSTANCE.pullGrayscaleConfig();
    }
}
