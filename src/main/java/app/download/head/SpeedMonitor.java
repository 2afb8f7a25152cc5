/*
 * Polls a download's range pieces every 100 ms to compute downloaded bytes and a smoothed speed,
 * pushing both to the task config. monitorSpeed loops on the calling thread until the task is
 * cancelled or runningSize drops below 1; other threads change runningSize through the
 * synchronized countDown2, updateRunningSize and clearRunningSize.
 */
package app.download.head;

import common.log.AppLogger;
import app.download.DownloadTask;
import app.download.log.DownloadLogger;
import app.util.SizeFormatter;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SpeedMonitor {
  public volatile long    totalDownloaded;
  public app.download.head.DownloadTask task;
  public volatile int runningSize;
  public long         lastDownloaded;
  /**
   * Recent (time, bytes) samples in insertion order; removeEldestEntry trims at 30, so at most 29
   * remain and the eldest is the base of the average speed.
   */
  public LinkedHashMap<Long, Long> mHistory;

  public String tag;
  public DownloadTask context;
  public long lastTime;
  public long speed;
  public long averageSpeed = 0;
  public long earlierTime;
  public long earlierDownloaded;
  public String speedText;

  public SpeedMonitor(app.download.head.DownloadTask task, int size, String tag) {
    this.task = task;
    this.context = task.getConfig();
    this.runningSize = size;
    totalDownloaded = this.context.getCompletedBytes();
    earlierDownloaded = totalDownloaded;
    lastDownloaded = totalDownloaded;
    lastTime = earlierTime = System.currentTimeMillis();
    mHistory = new LinkedHashMap<Long, Long>(30) {
      @Override
      public boolean removeEldestEntry(Map.Entry<Long, Long> eldest) {
        return size() >= 30;
      }
    };
    this.tag = tag;
  }

  /**
   * Sums bytes written by each RangeTask from its start offset; other subtask types are ignored.
   */
  public final long computeTotalDownloaded() {
    long result = 0;
    for (Object subTask : task.getSubTasks()) {
      if (!(subTask instanceof RangeTask)) continue;
      RangeTask t = (RangeTask) subTask;
      result = result + t.getPosition() - t.getStartOffset();
    }

    return result;
  }

  public SpeedMonitor(app.download.head.DownloadTask task, int runningSize) {
    this(task, runningSize, "default");
  }

  public synchronized void clearRunningSize() {
    runningSize = 0;
  }
  public synchronized void countDown2() {
    this.runningSize--;
    DownloadLogger.logMessage("{} countDown() , 结果：{}", this, runningSize);
  }

  public long getTotalDownloaded() {
    return totalDownloaded;
  }

  public int getRunningSize() {
    return runningSize;
  }

  public void monitorSpeed() {

    try {
      while (!task.isCancelled()) {


        if (runningSize < 1) {
          DownloadLogger.logMessage("mRunningSize:{} 小于1 退出速度计算", runningSize);
          break;
        }
        totalDownloaded = computeTotalDownloaded();
        long timeMillis = System.currentTimeMillis();
        // lastTime and lastDownloaded advance only when the text is refreshed below, so the
        // instant speed spans at least about 500 ms; e.g. 200000 bytes over 500 ms gives 400000
        // B/s, and with an average of 300000 the reported speed is 350000.
        long duration = timeMillis - lastTime;
        long length = totalDownloaded - lastDownloaded;
        if (length > 0) {
          mHistory.put(timeMillis, totalDownloaded);
          if (mHistory.size() > 2) {
            // the oldest kept sample serves as the base for the average speed
            Iterator<Map.Entry<Long, Long>> iterator = mHistory.entrySet()
                .iterator();
            Map.Entry<Long, Long> entry = iterator.next();
            earlierTime = entry.getKey();
            earlierDownloaded = entry.getValue();
            averageSpeed = (long) ((totalDownloaded - earlierDownloaded) / ((float)(timeMillis - earlierTime) / 1000f));
          }
          long instantSpeed = (long) (length / ((float) (timeMillis - lastTime) / 1000f));
          if (averageSpeed > 0) {
            speed = (instantSpeed + averageSpeed)/2;
          } else {
            speed = instantSpeed;
          }
          context.onProgress(totalDownloaded, timeMillis, speed);
        }

        if (duration > 500 && speed > 0) {
          speedText = SizeFormatter.formatSize(speed) + "/S";
          context.setSpeedText(speedText);
          lastTime = timeMillis;
          lastDownloaded = totalDownloaded;
        }
        Thread.sleep(100);
      }
    } catch (InterruptedException e) {
      AppLogger.debug(e);
    }
  }

  @Override public String toString() {
    return "{" + tag + " " + hashCode() + ", mRunningSize:" + runningSize + "}";
  }

  public synchronized void setTotalDownloaded(long totalDownloaded) {
    this.totalDownloaded = totalDownloaded;
  }

  /**
   * A negative count means countDown2 ran before the size was set, so those decrements are kept:
   * -1 with size 3 gives 2. Otherwise size replaces the count.
   */
  public synchronized void updateRunningSize(int size) {
    if (runningSize < 0) {
      runningSize += size;
    } else {
      runningSize = size;
    }

  }
}
