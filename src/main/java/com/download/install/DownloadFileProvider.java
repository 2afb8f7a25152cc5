package com.download.install;

import androidx.core.content.FileProvider;

/**
 * The FileProvider that hands downloaded APKs to the package installer, under the authority
 * "&lt;package&gt;.download.DownloadFileProvider".
 */
public class DownloadFileProvider extends FileProvider {
}
