package app.download;

/**
 * Events passed to TaskEventListener through DownloadManager.notifyListeners.
 */
public enum TaskEvent {
    Add, // 添加任务
    Remove, // 删除任务
    Status, // 状态改变
    Progess, // 进度改变
    Installing, // 准备安装
    Installed, // 安装完成
    PatchFail, // 增量没能解开
    PatchFailToFull,
}
