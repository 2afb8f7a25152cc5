/*
 * Unpacks a downloaded archive so the APK inside it can be installed, replacing the patch merge
 * its parent class would run. onPrepare reads a PatchInfo from the archive. It stops the run with
 * status 16 when that info is missing or empty; otherwise it uses upZipSize as the task's total
 * bytes and extracts. extractZip writes .obb entries under the PatchInfo copy path and all other
 * entries under a temp folder beside the archive, counting progress in the task's completed bytes.
 * Finally it points the task at the extracted APK and sets status 17 or 4, following the root
 * decision made in startInstall.
 */
package app.install.archive;

import android.text.TextUtils;

import app.download.DownloadTask;
import app.download.install.PatchInstaller;
import app.packages.EntryFilter;
import app.util.io.FileOutput;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import common.log.AppLogger;

/**
 * 解析，解压用来执行安装包
 */
public class ApkExtractor extends PatchInstaller
{
    /**
     * Path of the last extracted .apk entry, null until one is written. The local apkPath in
     * extractZip is the archive's path instead.
     */
    public String apkPath;
    public ApkExtractor(DownloadTask downloadTask)
    {
        super(downloadTask);
    }

    @Override
    public String getApkPath() {
        return apkPath;
    }

    /**
     * Does not call super.onPrepare, so neither the patch merge nor the separate root status step
     * happens here.
     */
    @Override
    public void onPrepare() {
        downloadTask.setCompletedBytes(0);
        handleStatus(14);
        PatchInfo basePackageInfo = ManifestReader.readPatchInfo(downloadTask.getTargetPath());
        if (basePackageInfo == null || basePackageInfo.isEmpty())
        {
            enabled = false;
            handleStatus(16);
            return;
        }
        downloadTask.setTotalBytes(basePackageInfo.getUpZipSize());
        extractZip(basePackageInfo);
    }

    @Override
    public void handleStatus(Integer status)
    {
        switch (status)
        {
            // These statuses only set the task state. Others pass to the patch and base handlers,
            // so 17 ends as applyState(17).
            case 14:
            case 15:
            case 16:
            case 4:
                downloadTask.applyState(status);
                break;
            default:
                super.handleStatus(status);
                break;
        }
    }

    public final void extractZip(PatchInfo basePackageInfo) {
        ZipInputStream in = null;
        //IS 总共拆包资源大小
        long sourceFileTotal = basePackageInfo.getUpZipSize();
        //BUFFER 拆包，每次读取的大小
        final int BUFFER = 4096;
        int count;
        byte[] buffer = new byte[BUFFER];
        String apkPath = downloadTask.getTargetPath();
        String outPath = new File(apkPath).getParent() + File.separator + "temp";
        handleStatus(15);

        BufferedOutputStream bufferedOutputStream = null;
        try
        {
            in = new ZipInputStream(new BufferedInputStream(new FileInputStream(apkPath)));
            ZipEntry zipEntry;
            String szName = "";
            //IS 总共拆包已使用
            long sourceFileUsedSize = 0;
            while ((zipEntry = in.getNextEntry()) != null)
            {
                if (zipEntry.isDirectory()) {
                    continue;
                }
                szName = zipEntry.getName();
                //跳过过滤文件列表
                if (EntryFilter.shouldSkip(szName)) {
                    continue;
                }
                String baseDir = szName.endsWith(".obb") ? basePackageInfo.getCopyPath() : outPath;
                szName = baseDir + File.separator + szName;
                // Entries whose canonical path falls outside their base directory are skipped.
                if (!isInsideDir(new File(baseDir), new File(szName)))
                {
                    continue;
                }
                // When several .apk entries exist, the last one wins.
                if (szName.endsWith(".apk"))
                {
                    this.apkPath = szName;
                }
                FileOutput outFile;
                File base;
                String dirPath = szName.substring(0, szName.lastIndexOf(File.separator));
                base = new File(dirPath);
                // 如果文件夹不存在,则创建
                if (!base.exists())
                {
                    base.mkdirs();
                }
                // 初始化文件
                base = new File(szName);
                // An existing file at the target is deleted before the entry is written.
                if (base.exists()) {
                    base.delete();
                }
                outFile = new FileOutput(base);
                bufferedOutputStream = new BufferedOutputStream(outFile);
                while ((count = in.read(buffer, 0, BUFFER)) != -1){
                    bufferedOutputStream.write(buffer, 0, count);
                    // The counter grows by each read until it reaches or passes the total, then is
                    // held at the total. With a total of 10000 and full 4096-byte reads, it goes
                    // 8192, 12288, then 10000.
                    if (sourceFileUsedSize >= sourceFileTotal)
                    {
                        sourceFileUsedSize = sourceFileTotal;
                    } else
                    {
                        sourceFileUsedSize += count;
                    }
                    downloadTask.setCompletedBytes(sourceFileUsedSize);
                }
                bufferedOutputStream.flush();
                bufferedOutputStream.close();
            }
            //apk地址初始化
            if (!TextUtils.isEmpty(this.apkPath))
            {
                // The task switches from the archive to an APK only if one was extracted.
                downloadTask.setTargetPath(this.apkPath);
                downloadTask.setSaveDir( "application/vnd.android.package-archive" );
            }

            final int nextStatus = rootInstallable ? 17 : 4;
            handleStatus(nextStatus);
        } catch (IOException e)
        {
            // Canonical-path failures from isInsideDir also land here; any of them disables the
            // run with status 16.
            AppLogger.log(e);
            enabled = false;
            handleStatus(16);
        } finally
        {
            try
            {
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e)
            {
                AppLogger.log(e);
            }
        }
    }

    /**
     * The separator is appended so that a sibling such as /a/temp2 is not taken as inside /a/temp.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException
    {
        String basePath = baseDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator))
        {
            basePath = basePath + File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

}
