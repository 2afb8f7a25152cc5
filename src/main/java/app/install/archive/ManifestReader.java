/*
 * Reads upZipSize and copyPath for an archive into a PatchInfo. readManifest streams the zip once,
 * summing the uncompressed sizes of entries that pass the filter while it looks for the manifest
 * entry. That entry is read, decoded with ManifestDecoder, parsed as JSON and handed to
 * PatchInfo.parse. A non-zero upZipSize from the manifest ends the scan at once; otherwise the
 * summed size is used.
 */
package app.install.archive;

import app.packages.EntryFilter;
import app.util.JsonUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import common.log.AppLogger;

import org.json.JSONObject;

/**
 * 解析补丁文件里的mainfest文件
 */
public class ManifestReader
{
    /**
     * Returns null only when the file does not exist. Errors while reading are logged, and the
     * returned PatchInfo keeps whatever was filled before them.
     */
    public static PatchInfo readPatchInfo(String apkPath) {
        PatchInfo dbInfo = null;
        File f = new File(apkPath);
        if (f.exists())
        {
            dbInfo = new PatchInfo();
            readManifest(f, dbInfo);
        }
        return dbInfo;
    }

    //读取manifest，将解码后的数据填入info
    public static void readManifest(File zip, PatchInfo info)
    {
        ZipInputStream zipIs = null;
        try
        {
            String manifest = "";
            long totalUncompressedSize = 0;
            zipIs = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)));
            ZipEntry zentry;
            // A streamed entry's size is known only once it has been read through, which the next
            // getNextEntry does, so each entry is counted one step late.
            ZipEntry previous = null;
            while ((zentry = zipIs.getNextEntry()) != null)
            {
                totalUncompressedSize += sizeOf(previous);
                previous = null;
                String fileName = zentry.getName();
                if (EntryFilter.shouldSkip(fileName))
                {
                    continue;
                }
                if (!zentry.isDirectory())
                {
                    previous = zentry;
                }
                // The entry's bytes are turned into text chunk by chunk with the platform default
                // charset.
                if (fileName.equals("mainifest.dat"))
                {
                    byte[] buf = new byte[1024];
                    int bytesRead = 0;
                    while ((bytesRead = zipIs.read(buf, 0, buf.length)) != -1)
                    {
                        manifest += new String(buf, 0, bytesRead);
                    }
                    ManifestDecoder decoder = new ManifestDecoder();
                    String decodeData = decoder.decodeManifest(manifest);
                    JSONObject jsonObject = JsonUtils.parseJson(decodeData);
                    info.parse(jsonObject);
                    // Returning here skips the size sum; the finally block still closes the
                    // stream.
                    if (info.getUpZipSize() != 0)
                    {
                        return;
                    }
                }
            }
            // Counts the final entry, which no later getNextEntry call reached. For entries of 100
            // and 200 bytes and a manifest with no size, upZipSize becomes 300 plus the manifest
            // entry's own size when that size is known.
            totalUncompressedSize += sizeOf(previous);
            if (info.getUpZipSize() == 0)
            {
                info.setUpZipSize(totalUncompressedSize);
            }
        } catch (IOException e)
        {
            AppLogger.log(e);
        } finally
        {
            try
            {
                if (zipIs != null)
                {
                    zipIs.close();
                }
            } catch (IOException e)
            {
                AppLogger.log(e);
            }
        }
    }

    // An entry's uncompressed size, or 0 when there is no entry or its size is unknown.
    private static long sizeOf(ZipEntry entry)
    {
        return entry != null && entry.getSize() > 0 ? entry.getSize() : 0;
    }
}
