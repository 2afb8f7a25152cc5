/*
 * Holds a DownloadRequestInfo as a pending task entry. The constructor keeps only the request
 * info, and toString prints it for logging.
 */
package app.download.request;

import com.download.tr.aidl.DownloadRequestInfo;

import f.h.registry.binder.BinderFetcher;
import f.f.plugin.aidl.IDownloadStatusChange;
import app.task.PendingTaskInfo;

public class DownloadRequestWrapper implements PendingTaskInfo {
    /**
     * Public and reassignable. The constructor sets it once.
     */
    public DownloadRequestInfo downloadInfo;

    public DownloadRequestWrapper(DownloadRequestInfo requestInfo, BinderFetcher<IDownloadStatusChange> mNotifier) {
        this.downloadInfo = requestInfo;
    }

    @Override
    public String toString() {
        return "DownloadRequestWrapper{" +
                "mDownloadInfo=" + downloadInfo +
                '}';
    }
}
