/*
 * Defines a binder callback interface through which download tasks report events and query the
 * receiving side, along with a `Stub` that decodes incoming transactions. Five methods are
 * notifications that return nothing, so their replies hold only the no-exception header.
 * `queryTasks` returns a string array, and `getRequestInfo` returns an object written after a
 * presence flag: 1 followed by the object, or 0 for null. The sender must match this file's
 * descriptor, codes and argument order exactly, including the int versus long widths.
 */
package f.f.plugin.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.download.tr.aidl.DownloadRequestInfo;

public interface IDownloadStatusChange extends IInterface {

    /**
     * 任务消息回调
     *
     * @param id      任务id
     * @param message 任务消息
     */
    void onTaskMessage(String id, String message);

    /**
     * 任务进度回调
     *
     * @param id        任务id
     * @param readBytes 读取到的字节数
     */
    void onTaskProgress(String id, long readBytes);

    /**
     * 任务状态回调
     *
     * @param id     任务id
     * @param status 任务状态
     */
    void onTaskStatus(String id, int status);

    /**
     * 任务完成回调
     *
     * @param id       任务id
     * @param fileName 文件路径
     */
    void onTaskCompleted(String id, String fileName);

    /**
     * 任务出错回调
     *
     * @param id         任务id
     * @param errorCode  错误码
     * @param errorMoudl 错误模块
     */
    void onTaskError(String id, int errorCode, String errorMoudl);

    /**
     * 根据url获取任务
     *
     * @param url      下载任务的url
     * @param taskPath 任务路径
     * @return 需要查询的任务
     */
    String[] queryTasks(String url, String taskPath);

    /**
     * 获取下载请求下载项
     *
     * @param id 请求下载的id
     * @return 请求基本数据
     */
    DownloadRequestInfo getRequestInfo(String id);

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IDownloadStatusChange {

        /**
         * Offsets from `FIRST_CALL_TRANSACTION` map as follows: message 0, status 1, progress 2,
         * query 3, request info 4, error 5, completed 6. Each value is used once and must equal
         * the sender's code for that call.
         */
        static final int TRANSACTION_getRequestInfo = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onTaskError = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_onTaskStatus = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onTaskCompleted = (IBinder.FIRST_CALL_TRANSACTION + 6);
        private static final String DESCRIPTOR = "com.download.tr.aidl.IDownloadStatusChange";
        static final int TRANSACTION_onTaskProgress = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_queryTask = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onTaskMessage = (IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under the descriptor so an in-process lookup returns it
            // directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onTaskMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first `readString` is the id
                    // and the second is the message, matching the order the sender writes them.
                    onTaskMessage(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTaskStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    onTaskStatus(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTaskProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    // Progress is read as a long, so the sender must write a long here; an int
                    // would misalign the parcel.
                    onTaskProgress(data.readString(), data.readLong());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryTask: {
                    data.enforceInterface(DESCRIPTOR);
                    String[] ids = queryTasks(data.readString(), data.readString());
                    reply.writeNoException();
                    // The array is written as its length followed by each string, which the caller
                    // reads back as a string array.
                    reply.writeStringArray(ids);
                    return true;
                }
                case TRANSACTION_getRequestInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadRequestInfo info = getRequestInfo(data.readString());
                    reply.writeNoException();
                    // A presence flag precedes the object, so a null result reaches the caller as
                    // just the 0 flag.
                    if ((info != null)) {
                        reply.writeInt(1);
                        // `PARCELABLE_WRITE_RETURN_VALUE` tells the object it is being written as
                        // a return value.
                        info.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_onTaskError: {
                    data.enforceInterface(DESCRIPTOR);
                    // The arguments are read as id, then error code as an int, then the module
                    // string.
                    onTaskError(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTaskCompleted: {
                    data.enforceInterface(DESCRIPTOR);
                    onTaskCompleted(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed fall through to the `Binder` default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder, so it returns itself.
            return this;
        }
    }
}
