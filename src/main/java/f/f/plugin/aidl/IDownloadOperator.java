/*
 * Defines a binder interface for controlling download tasks in another process, together with a
 * `Stub` that turns incoming transactions into calls on its abstract methods. A subclass
 * implements the seven operations. When the binder system delivers a transaction, `onTransact`
 * checks the interface token, reads the arguments in a fixed order, calls the method, and writes a
 * no-exception header followed by any result. The calling side must use the same descriptor, the
 * same transaction codes and the same argument order, or the call is rejected or misread.
 */
package f.f.plugin.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.download.tr.aidl.DownloadRequestInfo;

public interface IDownloadOperator extends IInterface {

    /**
     * 增加任务
     *
     * @param params 请求的任务
     */
    int addTask(DownloadRequestInfo params);

    /**
     * 停止任务
     *
     * @param params 请求停止任务
     */
    int removeTask(DownloadRequestInfo params);

    /**
     * 获取任务路径
     *
     * @param params 请求任务路径
     * @return 获得文件路径
     */
    String getTaskPath(DownloadRequestInfo params);

    /**
     * 插件当前版本
     *
     * @return 插件当前版本
     */
    int getVersion();

    /**
     * 获取插件进程id
     *
     * @return 插件进程id
     */
    int getPid();

    /**
     * 获取任务状态
     *
     * @return 任务状态
     */
    int getTaskState(String id);

    /**
     * 暂停强制暂停下载任务
     *
     * @param url 下载任务地址
     */
    void pauseTask(String url);

    /**
     * Local-side IPC implementation stub class.
     */
    public abstract class Stub extends Binder implements IDownloadOperator {

        /**
         * The interface token: the caller must send exactly this string, because
         * `enforceInterface` checks against it and `INTERFACE_TRANSACTION` reports it.
         */
        private static final String DESCRIPTOR = "com.download.tr.aidl.IDownloadOperator";

        /**
         * Codes are offsets 0 to 6 from `FIRST_CALL_TRANSACTION`, each used once. Their order of
         * declaration here does not matter, but each offset must match the caller's, for example
         * `getTaskState` at 0 and `pauseTask` at 5.
         */
        static final int TRANSACTION_PAUSE_TASK = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_GET_TASK_STATE = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_ADD_TASK = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_REMOVE_TASK = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_GET_PATH = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_GET_VERSION = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getPid = (IBinder.FIRST_CALL_TRANSACTION + 6);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under the descriptor, so `queryLocalInterface` with the same
            // descriptor in this process returns the object itself instead of a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers a descriptor query without checking the interface token, since this
                // transaction carries none.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_ADD_TASK: {
                    // Throws `SecurityException` if the token at the head of the parcel differs
                    // from `DESCRIPTOR`.
                    data.enforceInterface(DESCRIPTOR);
                    DownloadRequestInfo taskParams;
                    // A parcelable argument is preceded by an int flag. Nonzero means an object
                    // follows and zero means null, so `addTask` must accept a null argument.
                    if (0 != data.readInt()) {
                        taskParams = DownloadRequestInfo.CREATOR.createFromParcel(data);
                    } else {
                        taskParams = null;
                    }
                    int taskId = addTask(taskParams);
                    // The no-exception header must come before the result, because the caller
                    // reads the exception status first and only then the return value.
                    reply.writeNoException();
                    reply.writeInt(taskId);
                    return true;
                }
                case TRANSACTION_REMOVE_TASK: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadRequestInfo taskParams;
                    if (0 != data.readInt()) {
                        taskParams = DownloadRequestInfo.CREATOR.createFromParcel(data);
                    } else {
                        taskParams = null;
                    }
                    // Same null-flag reading as add, and the int result is returned to the caller
                    // in the same way.
                    int taskId = removeTask(taskParams);
                    reply.writeNoException();
                    reply.writeInt(taskId);
                    return true;
                }
                case TRANSACTION_GET_PATH: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadRequestInfo taskParams;
                    if (0 != data.readInt()) {
                        taskParams = DownloadRequestInfo.CREATOR.createFromParcel(data);
                    } else {
                        taskParams = null;
                    }
                    // The returned path may be null; `writeString` records null so the caller
                    // reads it back as null.
                    String path = getTaskPath(taskParams);
                    reply.writeNoException();
                    reply.writeString(path);
                    return true;
                }
                case TRANSACTION_GET_VERSION: {
                    data.enforceInterface(DESCRIPTOR);
                    int version = getVersion();
                    reply.writeNoException();
                    reply.writeInt(version);
                    return true;
                }
                // `pauseTask` returns nothing, so the reply holds only the no-exception header.
                case TRANSACTION_PAUSE_TASK: {
                    data.enforceInterface(DESCRIPTOR);
                    String url;
                    url = data.readString();
                    pauseTask(url);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPid: {
                    data.enforceInterface(DESCRIPTOR);
                    int pid = getPid();
                    reply.writeNoException();
                    reply.writeInt(pid);
                    return true;
                }
                case TRANSACTION_GET_TASK_STATE: {
                    data.enforceInterface(DESCRIPTOR);
                    // The task id arrives as a single string with no null flag.
                    int taskState = getTaskState(data.readString());
                    reply.writeNoException();
                    reply.writeInt(taskState);
                    return true;
                }
            }
            // Unknown codes go to `Binder.onTransact`, which handles the standard system
            // transactions and returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
