package app.filter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import common.log.AppLogger;

/**
 * Unpacks a zip file into a directory.
 */
public final class EntryFilter {

    private EntryFilter() {
    }

    /**
     * Unpacks the entries whose names contain filter ("" for all) into dir; true when it finished.
     */
    public static boolean extract(String zipPath, String dir, String filter) {
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new FileInputStream(zipPath));
            byte[] buffer = new byte[8192];
            String root = new File(dir).getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                String name = entry.getName();
                if (filter != null && !filter.isEmpty() && !name.contains(filter)) {
                    continue;
                }
                File out = new File(dir, name);
                if (!out.getCanonicalPath().startsWith(root)) {
                    AppLogger.warn("skipping entry outside target " + name);
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
                try {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    os.close();
                }
            }
            return true;
        } catch (IOException e) {
            AppLogger.warn("unzip failed " + zipPath, e);
            return false;
        } finally {
            close(in);
        }
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
