/*
 * Runs a shell command and collects its output as text. exec2 reads standard output through
 * readStream and falls back to the error stream only when that output is empty. Both streams are
 * closed in the finally block.
 */
package app.download.util;

import android.text.TextUtils;

import app.util.FileUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShellUtils {

    // Returns the command's standard output, or its error output when the former is empty;
    // on failure the exception message is returned.
    public static String exec2(String command) {
        InputStream is = null;
        InputStream es = null;
        try {
            Process process = Runtime.getRuntime().exec(command);
            is = process.getInputStream();
            // Standard output is drained completely before the error stream is read.
            String result = readStream(is);
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
            es = process.getErrorStream();
            return readStream(es);
        } catch (Throwable e) {
            return e.getMessage();
        } finally {
            FileUtils.closeQuietly(is, es);
        }
    }

    public static String readStream(InputStream is) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        String line;
        StringBuilder resultBuilder = new StringBuilder();
        // Every line gets a trailing newline, the last one included. Lines "a" and "b" yield
        // "a\nb\n", and an empty stream yields an empty string.
        while ((line = br.readLine()) != null) {
            resultBuilder.append(line).append("\n");
        }
        return resultBuilder.toString();
    }
}
