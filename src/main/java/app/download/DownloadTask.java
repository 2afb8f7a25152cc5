/*
 * Holds one download's metadata, progress and state, and passes progress and status events to its
 * listeners on the main thread. Byte counts arrive through setCompletedBytes or updateProgress,
 * which throttle the events and now and then write the row through TaskDatabase. State changes go
 * through setState, which also reaches the DownloadManager listeners. A JSON extras object carries
 * loosely typed settings such as the engine type, the OBB list and split data, and putExtra can
 * save the row when rowId is positive. The engine and weakly held downloader let cancel stop
 * whichever transfer is running.
 */
package app.download;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.download.cancel.Cancelable;
import app.download.db.DownloadDbHelper;
import app.download.head.TrDownloadTask;
import common.log.AppLogger;
import app.util.FileUtils;
import app.util.JsonUtils;
import app.util.SizeFormatter;

public class DownloadTask implements Comparable<DownloadTask> {
    /**
     * Progress in tenths of a percent (0 to 1000) at the last listener event; compared with
     * getProgressTenths to throttle events.
     */
    public int lastNotifiedPercent;
    /**
     * Tenths value at the last database write; refreshProgress saves every 10 tenths and
     * updateProgress every 50.
     */
    public int lastPersistedPercent;
    /**
     * Bytes and wall-clock time of the previous speed sample in updateSpeed; both zero means no
     * sample has been taken yet.
     */
    public long lastSampleBytes;
    public long lastSampleTime;
    public String legacyPath;
    /**
     * Held through a WeakReference, so getDownloader returns null once the downloader has been
     * collected.
     */
    public WeakReference<Cancelable> downloader;
    public ObbFileSet obbFiles;
    /**
     * Current transfer request; set by setEngine, cleared by clearEngine only for the same
     * request, and preferred by cancel.
     */
    public app.download.head.DownloadTask engine;
    public long rowId;
    public String saveDir;
    /**
     * While true, notifyListeners drops every event and setCompletedBytes stores bytes without
     * refreshing progress.
     */
    public boolean suspended;
    public String fileName;
    public int errorCount;
    public long lastUpdateTime;
    public long completedBytes;
    public String url;
    public String packageName;
    public int taskType;
    public String md5;
    public String title;
    public long contentLength;
    public String message;
    public boolean enabled = true;
    public long totalBytes = 0L;
    /**
     * Starts as "temp" plus the creation time in milliseconds, so two tasks created in the same
     * millisecond begin with equal tags.
     */
    public String tag = "temp" + System.currentTimeMillis();
    public boolean wifiOnly = false;
    public String label = "";
    public boolean autoInstall = true;
    public String speedText = "0B/S";
    /**
     * Guarded by locking on the set itself in addListener and notifyListeners; the constructor
     * replaces this initial set with a new one.
     */
    public HashSet<TaskEventListener> listeners = new HashSet<>();
    public int maxThreads = 1;
    public int pieceCount = 0;
    /**
     * Parallel to sampleBytes: index i in both lists is one sample, so they are always added to
     * and removed from together.
     */
    public ArrayList<Long> sampleTimes = new ArrayList<>();
    public ArrayList<Long> sampleBytes = new ArrayList<>();
    public long maxSpeed = 0L;
    public long minSpeed = 0L;
    /**
     * Numeric state code; isActive and isError decide which values count as unfinished or failed,
     * and compareTo sorts by it.
     */
    public int state = 1;
    public int errorType = 0;
    public int priority = 1;
    public String targetPath = "";
    public int errorCode = 0;
    public JSONObject extras;
    public Handler handler;
    /**
     * The app name (DB column "title"), the patch flag ("patch") and the queue priority
     * ("priority").
     */
    public String name;
    public boolean cancelled;
    public int percent;

    /**
     * The handler is bound to the main looper so notifyListeners can post to it from worker
     * threads; extras starts as an empty object so getExtra can query it right away.
     */
    public DownloadTask() {
        listeners = new HashSet<>();
        extras = new JSONObject();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Used by the Runnable posted in notifyListeners to re-enter notification on the main thread.
     */
    public static void notifyStatus(DownloadTask task, TaskEvent event) {
        task.notifyListeners(event);
    }

    @Deprecated
    public String getLegacyPath() {
        return legacyPath;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getRowId() {
        return rowId;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public long getMinSpeed() {
        return minSpeed;
    }

    public String getFileName() {
        return fileName;
    }

    public ObbFileSet getObbFiles() {
        // OBB data is read from the extras as a JSONArray; the set is built on the first call and
        // cached, so later changes to that extra are not picked up.
        JSONArray jsonObb = (JSONArray) getExtra("download.ppk.json.key");
        if (jsonObb != null && obbFiles == null) {
            obbFiles = new ObbFileSet();
            obbFiles.setObbJson(jsonObb);
        }
        return obbFiles;
    }

    public String getTitle() {
        return title;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Truncates the percentage, e.g. 42.9 becomes "42%".
     */
    public String getPercentText() {
        return (int) getProgressRatio() + "%";
    }

    public final float getProgressRatio() {
        long completed = this.completedBytes;
        // A percentage from 0 to 100, not a 0 to 1 ratio: 250 of 1000 bytes gives 25.0. A zero or
        // negative total gives 0 rather than dividing by it.
        return completed > 0L && totalBytes > 0L ? (float) (completed * 1.0 / totalBytes * 100.0) : 0.0F;
    }

    public app.download.head.DownloadTask getEngine() {
        return engine;
    }

    public int getPieceCount() {
        return pieceCount;
    }

    public int getErrorType() {
        return errorType;
    }

    public String getMd5() {
        return md5;
    }

    public int getTaskType() {
        return taskType;
    }

    public int getState() {
        return state;
    }

    public int getMaxThreads() {
        return maxThreads;
    }

    public int getProgressTenths() {
        // Tenths of a percent, the unit of the progress throttles: 25.37 percent becomes 253.
        return (int) (getProgressRatio() * 10.0F);
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public int getPriority() {
        return priority;
    }

    public boolean canSplit() {
        // Splitting needs an engine type value no higher than OKHttp's, some bytes already
        // downloaded and no stored piece list under download.tasks.key. Calling getEngineType here
        // may write the default type into the extras.
        return getEngineType().getType() <= HttpClientType.OKHttp.getType() && getCompletedBytes() > 0L && getExtra("download.tasks.key") == null;
    }

    public boolean isError() {
        int state = this.state;
        // States 5 and 11 are the ones treated as failed.
        return state == 5 || state == 11;
    }

    public boolean isAutoInstall() {
        return autoInstall;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    /**
     * Whether the task is in one of the not yet finished states.
     */
    public boolean isActive() {
        int state = this.state;
        return state == 0 || state == 1 || state == 3 || state == 8 || state == 7 || state == 19 || state == 20 || state == 12 || state == 21 || state == 9;
    }

    /**
     * Called from setCompletedBytes; takes the time from the wall clock, unlike updateProgress,
     * and is the only progress path that also refreshes the speed figures.
     */
    public void refreshProgress() {
        long newTime = System.currentTimeMillis();
        int percent = getProgressTenths();
        long lastTime = getLastUpdateTime();
        long interval = newTime - lastTime;
        // Fires when progress moved at least one tenth and over 32 ms passed, on the first call,
        // or after 100 ms whatever the progress. Example: 253 tenths against 252 after 40 ms
        // fires; 253 against 253 after 60 ms waits.
        if (percent - lastNotifiedPercent >= 1 && interval > 32L || lastTime == 0L || interval >= 100L) {
            lastNotifiedPercent = percent;
            updateSpeed();
            setLastUpdateTime(newTime);
            notifyListeners(TaskEvent.Progess);
        }
        // Writes the row once per 10 tenths, that is once per full percent of progress.
        if (percent - lastPersistedPercent >= 10) {
            lastPersistedPercent = percent;
            TaskDatabase.updateTask(this);
        }
    }

    /**
     * Task listeners are called first, then the DownloadManager listeners; the suspended check in
     * notifyListeners does not stop the manager call.
     */
    public void dispatchStatus(TaskEvent event) {
        notifyListeners(event);
        DownloadManager.getInstance().notifyListeners(this, event);
    }

    public void incrementPieceCount() {
        pieceCount++;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    /**
     * Same as setState with notification on; an unchanged state sends nothing.
     */
    public void applyState(int state) {
        setState(state, true);
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setExtras(String json) {
        // Replaces the whole extras object, so keys set earlier, including the engine type, are
        // lost.
        extras = JsonUtils.parseJson(json);
    }

    public void setTargetPath(String targetPath) {
        // A null path keeps the previous one, which starts empty.
        if (targetPath != null) {
            this.targetPath = targetPath;
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Only clears the flag; progress that arrived while suspended is not sent again until the byte
     * count next changes.
     */
    public void resume() {
        suspended = false;
    }

    public String getTag() {
        return tag;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getCompletedBytes() {
        return completedBytes;
    }

    public String getMessage() {
        return message;
    }

    public HttpClientType getEngineType() {
        // The type is stored as an Integer under download.impl.type. When it is missing, OKHttp is
        // written back without saving and returned.
        Integer type = (Integer) getExtra("download.impl.type");
        if (type == null) {
            setEngineType(HttpClientType.OKHttp);
            return HttpClientType.OKHttp;
        }
        return HttpClientType.valueOf(type);
    }

    public String getUrl() {
        return url;
    }

    public Cancelable getDownloader() {
        WeakReference<Cancelable> reference = downloader;
        if (reference != null) {
            return reference.get();
        }
        return null;
    }

    public long getLength() {
        return getTotalBytes();
    }

    public String getSpeedText() {
        return speedText;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public Uri getContentUri() {
        // Appends rowId as the last path segment of the helper's content URI.
        return ContentUris.withAppendedId(DownloadDbHelper.contentUri, rowId);
    }

    public JSONObject getExtras() {
        return extras;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public String getLabel() {
        return label;
    }

    public long getMaxSpeed() {
        return maxSpeed;
    }

    public void addListener(TaskEventListener listener) {
        // Null and duplicate listeners are ignored; locking on the set matches the snapshot in
        // notifyListeners, so listeners can be added during a broadcast.
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setLastUpdateTime(long time) {
        lastUpdateTime = time;
    }

    public void setSpeedText(String speedText) {
        this.speedText = speedText;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    /**
     * With an engine set, its request is cancelled; otherwise TrDownloadTask.resumeArDownload is
     * called with this task. The downloader, if still reachable, is cancelled in both cases.
     */
    public void cancel() {
        app.download.head.DownloadTask request = engine;
        if (request != null) {
            request.cancel();
        } else {
            TrDownloadTask.resumeArDownload(this);
        }
        Cancelable cancelable = getDownloader();
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    /**
     * True only when the target file and every OBB file exist: once one check fails, exists stays
     * false, because each later file passes only if exists is already true. Unlike filesExist, it
     * visits every OBB entry and passes empty paths to FileUtils.
     */
    public boolean checkFiles() {
        boolean exists = FileUtils.isFileExist(targetPath);
        if (getObbFiles() != null) {
            for (ObbFileSet.ObbFile obb : obbFiles.getObbs()) {
                if (exists && FileUtils.isFileExist(obb.getFilePath())) {
                    exists = true;
                    continue;
                }
                exists = false;
            }
        }
        return exists;
    }

    @Deprecated
    public void setLegacyPath(String legacyPath) {
        this.legacyPath = legacyPath;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMaxThreads(int maxThreads) {
        this.maxThreads = maxThreads;
    }

    /**
     * Recomputes the speed text over a sliding window of about five seconds
     * and tracks the highest and lowest measured speeds.
     */
    public final synchronized void updateSpeed() {
        // The first call seeds the previous sample with the current time and bytes, so
        // elapsedSeconds starts near zero.
        if (lastSampleBytes == 0L && lastSampleTime == 0L) {
            lastSampleTime = System.currentTimeMillis();
            lastSampleBytes = getCompletedBytes();
        }
        new LinkedHashMap<>(500);
        long completed = getCompletedBytes();
        long currentTime = System.currentTimeMillis();
        float elapsedSeconds = (currentTime - lastSampleTime) / 1000.0F;
        float windowSeconds = 0.0F;
        long windowStartBytes;
        // With two or more samples, the window starts at the oldest one; once that is over 5 s
        // old, samples older than 5 s are dropped and the window starts at the first one left.
        if (sampleTimes.size() > 1) {
            long windowStartTime = sampleTimes.get(0).longValue();
            windowStartBytes = sampleBytes.get(0).longValue();
            windowSeconds = (currentTime - windowStartTime) / 1000.0F;
            if (windowSeconds > 5.0F) {
                AppLogger.debug(" size " + sampleTimes.size());
                while (sampleTimes.size() > 0) {
                    Long oldestTime = sampleTimes.get(0);
                    if (oldestTime == null) {
                        // A null time ends the call without any speed update.
                        return;
                    }
                    if ((currentTime - oldestTime) / 1000.0F > 5.0F) {
                        sampleTimes.remove(0);
                        sampleBytes.remove(0);
                        continue;
                    }
                    if (sampleTimes.size() > 0) {
                        long firstTime = sampleTimes.get(0).longValue();
                        windowStartBytes = sampleBytes.get(0).longValue();
                        windowSeconds = (currentTime - firstTime) / 1000.0F;
                        break;
                    }
                    windowStartBytes = lastSampleBytes;
                    windowSeconds = elapsedSeconds;
                    break;
                }
            }
            // The current sample is added only after the window start is chosen, so it cannot be
            // its own baseline.
            sampleTimes.add(Long.valueOf(currentTime));
            sampleBytes.add(Long.valueOf(completed));
        } else {
            sampleTimes.add(Long.valueOf(currentTime));
            sampleBytes.add(Long.valueOf(completed));
            windowStartBytes = lastSampleBytes;
            windowSeconds = elapsedSeconds;
        }
        // Figures change only after more than a second since the previous sample. Example:
        // 3,000,000 bytes over a 4 s window gives 750000 bytes per second, which SizeFormatter
        // turns into text. The text uses the window; max and min use only the interval since the
        // previous sample.
        if (elapsedSeconds > 1.0F) {
            speedText = SizeFormatter.formatSize((long) ((completed - windowStartBytes) / windowSeconds)) + "/S";
            long speed = (long) ((completed - lastSampleBytes) / elapsedSeconds);
            lastSampleBytes = completed;
            lastSampleTime = System.currentTimeMillis();
            if (speed != 0L && speed > maxSpeed) {
                maxSpeed = speed;
            }
            // While minSpeed is zero, the OR lets any speed, zero included, become the minimum.
            if (speed != 0L && speed <= minSpeed || minSpeed == 0L) {
                minSpeed = speed;
            }
        }
    }

    public void setCompletedBytes(long completedBytes) {
        // Reports of the same value are ignored, so they trigger no throttle checks or speed
        // samples.
        if (this.completedBytes != completedBytes) {
            this.completedBytes = completedBytes;
            if (!suspended) {
                refreshProgress();
            }
        }
    }

    public void setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
    }

    public void suspend() {
        suspended = true;
    }

    /**
     * Stores and, if asked, broadcasts through dispatchStatus only when the state really changes.
     */
    public void setState(int newState, boolean notify) {
        if (this.state != newState) {
            this.state = newState;
            if (notify) {
                dispatchStatus(TaskEvent.Status);
            }
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void incrementErrorCount() {
        errorCount++;
    }

    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    /**
     * The caller supplies the timestamp, and the third argument is not read. Bytes above a known
     * total are clamped to it, e.g. 1050 of 1000 stores 1000. Unlike refreshProgress, it ignores
     * the suspended flag here, leaves speed alone and writes the row every 50 tenths (5 percent).
     */
    public void updateProgress(long completed, long time, long unused) {
        if (this.completedBytes != completed) {
            long total = this.totalBytes;
            if (completed > total && total > 0L) {
                this.completedBytes = total;
            } else {
                this.completedBytes = completed;
            }
            int percent = getProgressTenths();
            long lastTime = lastUpdateTime;
            long interval = time - lastTime;
            if (percent - lastNotifiedPercent >= 1 && interval > 32L || lastTime == 0L || interval >= 100L) {
                lastNotifiedPercent = percent;
                lastUpdateTime = time;
                notifyListeners(TaskEvent.Progess);
            }
            if (percent - lastPersistedPercent >= 50) {
                lastPersistedPercent = percent;
                TaskDatabase.updateTask(this);
            }
        }
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    /**
     * Saves the row as well whenever rowId is positive.
     */
    public synchronized <T> void putExtra(String key, T value) {
        putExtra(key, value, true);
    }

    /**
     * Synchronized with clearEngine, so a swap and a clear cannot interleave.
     */
    public synchronized void setEngine(app.download.head.DownloadTask request) {
        engine = request;
    }

    /**
     * Stops at the first missing OBB file or one with an empty path; with no OBB data only the
     * target file counts.
     */
    public boolean filesExist() {
        boolean exists = new File(targetPath).exists();
        if (exists && getObbFiles() != null) {
            Iterator<ObbFileSet.ObbFile> iterator = obbFiles.getObbs().iterator();
            do {
                if (!iterator.hasNext()) {
                    return exists;
                }
                ObbFileSet.ObbFile obb = iterator.next();
                if (exists && !TextUtils.isEmpty(obb.getFilePath()) && new File(obb.getFilePath()).exists()) {
                    exists = true;
                } else {
                    exists = false;
                }
            } while (exists);
        }
        return exists;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public final void notifyListeners(final TaskEvent event) {
        if (suspended) {
            return;
        }
        // listeners are always called on the main thread
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Runs the notification again on the main thread, where the suspended flag is checked
            // once more.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DownloadTask.notifyStatus(DownloadTask.this, event);
                }
            });
            return;
        }
        // Listeners are copied under the lock and called outside it, so a listener may add
        // listeners while it runs. An exception from one listener is logged and the others still
        // run.
        Object[] snapshot;
        synchronized (listeners) {
            snapshot = listeners.toArray();
        }
        if (snapshot != null) {
            for (Object item : snapshot) {
                try {
                    TaskEventListener listener = (TaskEventListener) item;
                    if (listener != null) {
                        listener.onTaskEvent(event, this);
                    }
                } catch (Exception e) {
                    AppLogger.error(e);
                }
            }
        }
    }

    @Override
    public int compareTo(DownloadTask other) {
        // Lower state sorts first, and ties go to the lower rowId: state 1 row 7 comes before
        // state 1 row 9 and before state 3 row 2.
        int state = getState();
        int otherState = other.getState();
        if (state == otherState) {
            return (int) (getRowId() - other.getRowId());
        }
        return state - otherState;
    }

    /**
     * The cast is unchecked, so the caller's type must match the stored value or a
     * ClassCastException occurs where the result is used. A missing key or JSON error gives null.
     */
    public <T> T getExtra(String key) {
        if (extras.has(key)) {
            try {
                return (T) extras.get(key);
            } catch (JSONException e) {
                AppLogger.error(e);
                return null;
            }
        }
        return null;
    }

    /**
     * Like getExtra(key), but a missing key or lookup error gives defaultValue, and errors are
     * logged as warnings.
     */
    public <T> T getExtra(String key, T defaultValue) {
        if (extras.has(key)) {
            try {
                return (T) extras.get(key);
            } catch (JSONException e) {
                AppLogger.warn(e);
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * A failed put is only logged; the row is still written when persist is true and rowId is
     * positive.
     */
    public <T> void putExtra(String key, T value, boolean persist) {
        try {
            extras.put(key, value);
        } catch (JSONException e) {
            AppLogger.error(e);
        }
        if (persist && rowId > 0L) {
            TaskDatabase.updateTask(this);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Clears only when the given request is the current engine, so a call for an older request
     * cannot drop a newer one; the call is logged through the current engine's logger.
     */
    public synchronized void clearEngine(app.download.head.DownloadTask request) {
        if (engine != null) {
            engine.getLogger().appendLog(this + " clearRequest " + engine + " ," + request, new Object[0]);
        }
        if (engine == request) {
            engine = null;
        }
    }

    public void setEngineType(HttpClientType type) {
        // Stored with persist false, so no database write happens here.
        putExtra("download.impl.type", Integer.valueOf(type.getType()), false);
    }

    public void onError(Throwable error) {}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public <T> T getExtraOrDefault(String key, T defaultValue) {
        return getExtra(key, defaultValue);
    }

    public <T> T get(String key, T defaultValue) {
        return getExtra(key, defaultValue);
    }

    public <T> void putExtraAndPersist(String key, T value, boolean persist) {
        putExtra(key, value, persist);
    }

    public <T> void set(String key, T value) {
        putExtra(key, value);
    }

    public boolean existsOnDisk() {
        return filesExist();
    }

    /**
     * Deletes the target file so the download starts over; true when no file is left.
     */
    public boolean isFileComplete() {
        File file = new File(targetPath);
        // Delete is tried only when the file exists; a failed delete returns false.
        return !file.exists() || file.delete();
    }

    public String getRequestUrl() {
        return getUrl();
    }

    public long getTotalSize() {
        return getTotalBytes();
    }

    public void incrementRetryCount() {
        incrementErrorCount();
    }

    public void onProgress(long completed, long time, long speed) {
        updateProgress(completed, time, speed);
    }

    /**
     * Only sets the engine type; the engine reference is left as it is.
     */
    public void clearEngine(HttpClientType type) {
        setEngineType(type);
    }
}
