/*
 * Appends text entries to a file through a lazily opened UTF-8 buffered writer, which stays open
 * between calls until close is called. The task constructor derives a .meta path inside the task's
 * directory and records it in the task extras under "log_file", which is where
 * ThreadLogger.readPreviousLogs looks for earlier logs. Writes made on the main looper thread are
 * re-posted to a background thread, and toString reads the whole file back.
 */
package app.download.log;

import android.os.Looper;

import app.download.DownloadTask;
import app.download.TaskDatabase;
import app.util.ThreadUtils;
import app.util.io.FileOutput;
import common.log.AppLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class LogFileWriter {

    /**
     * Null until the first write opens it, and set back to null by close so the next write reopens
     * the file.
     */
    public BufferedWriter bufferedWriter = null;

    public File file = null;

    /**
     * Only read when the writer is opened: with false, every reopen after a close truncates the
     * file, so only the entries written since the last close remain.
     */
    public boolean append = true;

    public String filePath;

    public LogFileWriter(String filePath) {
        this.filePath = filePath;
    }

    public LogFileWriter(DownloadTask task) {
        this(task, true);
    }

    /**
     * Treats the task file as a directory, creating it when missing, and names the log after the
     * task, e.g. <taskDir>/<name>.meta.
     */
    public LogFileWriter(DownloadTask task, boolean append) {
        File file = TaskDatabase.getTaskFile(task);
        if (!file.exists()) {
            file.mkdirs();
        }
        filePath = file.getAbsolutePath() + File.separator + task.getName() + ".meta";
        task.putExtraAndPersist("log_file", filePath, false);
        this.append = append;
    }

    public LogFileWriter(File file) {
        this.filePath = file.getAbsolutePath();
    }

    public void write(final String text, final boolean close) {
        // On the main looper thread the same call is re-posted to a background thread, and this
        // call returns before anything is written.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ThreadUtils.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    LogFileWriter.this.write(text, close);
                }
            });
            return;
        }
        try {
            if (file == null) {
                file = new File(filePath);
                if (!file.exists()) {
                    file.createNewFile();
                }
            }
            if (bufferedWriter == null) {
                FileOutput fileOutput = new FileOutput(file, append);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutput, "UTF-8");
                bufferedWriter = new BufferedWriter(outputStreamWriter);
            }

            // Each entry gets a leading newline and a trailing carriage return and is flushed at
            // once, so write("a") then write("b") leaves "\na\r\nb\r" in the file.
            if (bufferedWriter != null) {
                bufferedWriter.newLine();
                bufferedWriter.write(text);

                bufferedWriter.write("\r");
                bufferedWriter.flush();
            }
        } catch (Exception e) {
            // Failures are only logged; when close is true the writer is still closed below.
            AppLogger.error(e.toString());
        }
        if (close) {
            close();
        }
    }

    public void write(String text) {
        write(text, false);
    }

    public void close() {
        try {
            if (bufferedWriter != null) {
                bufferedWriter.close();
            }
        } catch (Exception e) {
            AppLogger.error(e);
        }
        // Cleared even when closing fails, so a later write opens a fresh writer.
        bufferedWriter = null;
    }

    @Override
    public String toString() {
        String result = "";
        // Only a file that a write has already opened is read; otherwise the result is empty.
        // readLine treats \r, \n and \r\n as line ends, so the file above reads back as
        // "\na\nb\n".
        if (file != null) {
            InputStream instream;
            try {
                instream = new FileInputStream(file);
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line;
                while ((line = buffreader.readLine()) != null) {
                    result += line + "\n";
                }
                buffreader.close();
                instream.close();
            } catch (FileNotFoundException e) {
                AppLogger.error(e);
            } catch (IOException e) {
                AppLogger.error(e);
            }
        }
        return result;
    }
}
