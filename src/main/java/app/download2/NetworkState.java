package app.download2;

/**
 * UnAvalible means the system reports no network; NoNet means a null task or a failed connect
 * test.
 */
public enum NetworkState {
    //不可用状态 可能没有网络
    UnAvalible,

    //确定没有网络
    NoNet,

    //有网络
    HasNet,
}
