/*
 * Samples the monitor's totalDownloaded every 200 ms while the task is not cancelled and
 * runningSize is at least 1. For each tick it computes bytes per second and averages the last five
 * samples. It then reports progress to the context and, every fifth tick, updates the speed text.
 * monitorSpeed blocks its caller until that loop ends.
 */
package app.download.head;

import app.util.SizeFormatter;
import common.log.ErrorLogger;

public class SpeedCalculator extends SpeedMonitor {

    public SpeedCalculator(DownloadTask task, int totalThread, String threadName) {
        super(task, totalThread, threadName);
    }

    @Override
    public void monitorSpeed() {
        long minus, now;
        long speed = 0;
        long downloaded2;
        long current = 0;
        long startTime = System.currentTimeMillis();
        long downloadingSize = totalDownloaded;
        long i = 0;
        long[] speeds = null;
        try {
            // 任务未取消且仍有运行中的下载时持续计算速度
            while (!task.isCancelled() && runningSize >= 1) {
                now = System.currentTimeMillis();
                minus = (now - startTime);
                downloaded2 = totalDownloaded - downloadingSize;
                if (downloaded2 > 0) {
                    // Speed over the last interval, for example 100,000 bytes in 200 ms gives
                    // 100000 / 0.2 = 500,000 bytes per second.
                    speed = (long) (downloaded2 / (minus / 1000.0f));

                    if (speeds == null) {
                        // The five slots are seeded with the first speed so early averages are not
                        // pulled down by zeros.
                        speeds = new long[5];
                        for (int j = 0; j < speeds.length; j++) {
                            speeds[j] = speed;
                        }
                    }
                    // Overwrites the oldest slot in turn (i mod 5), keeping a rolling average of
                    // five samples.
                    speeds[(int) (i % speeds.length)] = speed;
                    current = 0;
                    for (long aCurrent : speeds) {
                        current += aCurrent;
                    }
                    current = (current / speeds.length);
                    context.onProgress(totalDownloaded, now, current);
                }
                downloadingSize = totalDownloaded;
                startTime = now;
                // With the 200 ms sleep, the text changes about once a second, and only after a
                // speed has been measured.
                if (i % 5 == 0 && current > 0) {
                    speedText = SizeFormatter.formatSize(current) + "/S";
                    context.setSpeedText(speedText);
                }
                i++;
                Thread.sleep(200);
            }
        } catch (InterruptedException e) {
            // An interrupt ends monitoring.
            ErrorLogger.logError(e);
        }
    }
}
