package app.download.log;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import app.packages.PackageUtils;
import app.network.NetworkUtils;
import app.prefs.ConfigKey;
import app.prefs.PrefsFacade;
import app.util.AppContext;
import app.util.DateFormatter;
import app.util.DeviceInfoUtils;
import app.util.FileUtils;
import app.util.JsonUtils;
import app.util.ReflectUtils;
import app.util.SizeFormatter;
import app.util.ThreadUtils;
import app.download.DownloadKeys;
import app.download.DownloadManager;
import app.download.DownloadTask;
import app.download.cdn.CdnHostResult;
import app.download.dns.DnsConfig;
import app.download.dns.DnsConfigCallback;
import app.download.dns.DnsConfigFetcher;
import app.download.install.InstallRecord;
import f.f.storage.StreamBuffer;
import app.download2.HeadResponse;
import app.download.dns2.DnsType;
import app.download.dns2.DnsHostSwitcher.HostMode;
import app.download.error2.StorageErrorHandler;
import app.download.head.HeadDownloadTask;
import app.download.head.PieceDownloadTask;
import app.download.head.TrTask;
import app.download.util.DownloadUtils;
import common.log.AppLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.internal.connection.RealConnection;
import okio.BufferedSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadLogger {
    public static final ThreadLocal<DownloadLogger> threadLogger = new ThreadLocal<>();
    public static Map<String, DnsConfig> networkCache;
    public static final int processId = android.os.Process.myPid();
    public DownloadTask downloadTask;
    public CopyOnWriteArrayList<String> logLines;

    static {
        networkCache = new ConcurrentHashMap<>();
    }

    public DownloadLogger(DownloadTask downloadTask) {
        this.logLines = new CopyOnWriteArrayList<>();
        this.downloadTask = downloadTask;
    }

    public static String formatPlaceholders(String s, Object[] objArr) {
        if (objArr == null || objArr.length <= 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s);
        int length = objArr.length;
        for (int i2 = 0; i2 < length; i2++) {
            Object obj = objArr[i2];
            int indexOf = sb.indexOf("{}");
            if (indexOf != -1) {
                sb.replace(indexOf, indexOf + 2, obj == null ? "null" : obj instanceof Throwable ? Log.getStackTraceString((Throwable) obj) : obj.toString());
            }
        }
        sb.append("  ");
        return sb.toString();
    }

    public void setEnabled(boolean z) {
    }

    public static String buildLogLine(String str, Object[] objArr) {
        StringBuilder sb = new StringBuilder();
        sb.append(DateFormatter.format("yyyy-MM-dd HH:mm:ss.SSS", new Date(System.currentTimeMillis()))).append(" ").append(processId).append(" ");
        sb.append(Thread.currentThread().getName()).append(": ").append(str);
        return formatPlaceholders(sb.toString(), objArr);
    }

    public void appendLog(String str, Object... objArr) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        String buildLogLine = buildLogLine(str, objArr);
        this.logLines.add(buildLogLine);
        AppLogger.info(buildLogLine);
        this.logLines.size();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(this.logLines.size() * 10);
        for (String str : (String[]) this.logLines.toArray(new String[this.logLines.size()])) {
            sb.append(str);
            sb.append("\n");
        }
        return sb.toString();
    }

    public static void logToThreadLogger(String str, String str2, Object... objArr) {
        DownloadLogger downloadLogger = threadLogger.get();
        if (downloadLogger != null) {
            downloadLogger.appendTaggedLog(str, str2, objArr);
        }
    }

    public static void logMessage(String str, Object... objArr) {
        DownloadLogger downloadLogger = threadLogger.get();
        if (downloadLogger != null) {
            downloadLogger.appendLog(str, objArr);
        } else {
            AppLogger.debug(formatPlaceholders(str, objArr));
        }
    }

    public void appendTaggedLog(String str, String str2, Object... objArr) {
        appendLog(str2, objArr);
    }

    public static void putDownInfo(DownloadTask downloadTask2, String str, Object obj) {
        JSONObject jSONObject = (JSONObject) downloadTask2.getExtra("downInfoJson");
        if (jSONObject == null) {
            jSONObject = new JSONObject();
            downloadTask2.putExtra("downInfoJson", jSONObject, false);
        }
        try {
            jSONObject.put(str, obj);
        } catch (JSONException e) {
            AppLogger.warn(e);
        }
    }

    public static <T> T getDownInfo(DownloadTask downloadTask2, String str, T t) {
        JSONObject jSONObject = (JSONObject) downloadTask2.getExtra("downInfoJson");
        if (jSONObject == null) {
            return t;
        }
        Object value = jSONObject.opt(str);
        return value != null ? (T) value : t;
    }

    public JSONObject emptyJson() {
        return new JSONObject();
    }

    @SuppressLint("MissingPermission")
    public static String getNetworkInfo() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("网络类型信息:");
            ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.get().getSystemService("connectivity");
            NetworkInfo networkInfo = null;
            if (connectivityManager != null) {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }
            if (networkInfo != null) {
                sb.append(networkInfo.toString());
            }
            return sb.append(", 代理信息:").append(Proxy.getDefaultHost()).toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static void appendPosition(long j, DownloadTask downloadTask2) {
        if (downloadTask2 == null) {
            return;
        }
        JSONObject jSONObject = (JSONObject) downloadTask2.getExtra("downInfoJson");
        if (jSONObject == null) {
            return;
        }
        synchronized (jSONObject) {
            try {
                JSONArray jSONArray = jSONObject.optJSONArray("download.log.position.byte");
                if (jSONArray == null) {
                    jSONArray = new JSONArray();
                    JsonUtils.putValue("download.log.position.byte", jSONArray, jSONObject);
                }
                jSONArray.put(j);
            } catch (Throwable th) {
                AppLogger.error(th);
            }
        }
    }

    public static void logToFile(String str, String str2, Object... objArr) {
        if (TextUtils.isEmpty(str)) {
            AppLogger.info(buildLogLine(str2, objArr));
            return;
        }
        writeToLogFile(new LogFileWriter(str), str2, objArr);
    }

    public static void logTaskToFile(DownloadTask downloadTask2, File file, String str, String str2, Object... objArr) {
        if (downloadTask2 == null) {
            logFileMessage(file, str2, objArr);
            return;
        }
        app.download.head.DownloadTask engine = downloadTask2.getEngine();
        if (engine != null) {
            DownloadLogger logger = engine.getLogger();
            if (logger != null) {
                logger.appendTaggedLog(str, str2, objArr);
                return;
            }
        }
        String logFile = downloadTask2.getExtraOrDefault("log_file", "");
        if (file != null && TextUtils.isEmpty(logFile)) {
            logFile = file.getAbsolutePath();
        }
        if (TextUtils.isEmpty(logFile)) {
            writeToLogFile(new LogFileWriter(downloadTask2), str2, objArr);
        } else {
            logToFile(logFile, str2, objArr);
        }
    }

    public static void logFileMessage(File file, String str, Object... objArr) {
        if (file != null) {
            writeToLogFile(new LogFileWriter(file), str, objArr);
        } else {
            AppLogger.info(buildLogLine(str, objArr));
        }
    }

    public static void writeToLogFile(LogFileWriter logWriter, String str, Object... objArr) {
        if (logWriter == null) {
            return;
        }
        String line = buildLogLine(str, objArr);
        logWriter.write(line, true);
        AppLogger.info(line);
    }

    public static void logTaskTagged(DownloadTask downloadTask2, String str, String str2, Object... objArr) {
        logTaskToFile(downloadTask2, null, str, str2, objArr);
    }

    public static void logTaskMessage(DownloadTask downloadTask2, String str, Object... objArr) {
        logTaskTagged(downloadTask2, null, str, objArr);
    }

    public void resetLogLines() {
        this.logLines = new CopyOnWriteArrayList<>();
    }

    public static void fetchNetworkInfo(DnsConfigCallback dnsConfigCallback) {
        final DnsConfigCallback dnsConfigCallback2 = dnsConfigCallback;
        if (dnsConfigCallback2 == null) {
            return;
        }
        final String activeNetwork = NetworkUtils.getNetworkState().getGenerationName();
        final DnsConfig dnsConfig = networkCache.get(activeNetwork);
        if (dnsConfig != null) {
            dnsConfigCallback2.onResult(dnsConfig);
        } else if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    DownloadLogger.fetchNetworkInfo(dnsConfigCallback2);
                }
            });
        } else {
            final DnsConfigFetcher obj = new DnsConfigFetcher();
            obj.fetch(new Callback() {
                @Override
                public void onFailure(Call call, IOException iOException) {
                    AppLogger.warn(iOException);
                    dnsConfigCallback2.onResult(null);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    DnsConfig result = obj.getResult();
                    dnsConfigCallback2.onResult(result);
                    if (result != null) {
                        DownloadLogger.networkCache.put(activeNetwork, result);
                    }
                }
            });
        }
    }

    public static JSONObject wrapReport(JSONObject jSONObject) {
        return reportLog(jSONObject, (DownloadTask) null);
    }

    public static void reportCollected(final InstallRecord installRecord) {
        if (installRecord == null) {
            return;
        }
        JSONObject codeMsg = installRecord.getCodeMsg();
        JSONObject downloadInfo = installRecord.getDownloadInfo();
        fillCommonInfo(1417, codeMsg, downloadInfo);
        wrapReport(downloadInfo);
    }

    public static void sendLog(JSONObject jSONObject) {
        if (jSONObject == null) {
            return;
        }
        DownloadStore storage = DownloadManager.getInstance().getStorage();
        if (storage != null) {
            storage.send(jSONObject);
        }
    }

    public static JSONObject reportLog(JSONObject jSONObject, DownloadTask downloadTask2) {
        if (!((Boolean) PrefsFacade.get(ConfigKey.IS_REPORT_ERROR_LOG)).booleanValue()) {
            return new JSONObject();
        }
        final JSONObject finalJSONObject = jSONObject;
        fetchNetworkInfo(new DnsConfigCallback() {
            @Override
            public void onResult(DnsConfig dnsConfig) {
                if (dnsConfig != null) {
                    JsonUtils.putValue("user_ip", dnsConfig.getCli(), finalJSONObject);
                    JsonUtils.putValue("dns", dnsConfig.getDnsIps(), finalJSONObject);
                }
                sendLog(finalJSONObject);
            }
        });
        AppLogger.info("开始发送日志:" + finalJSONObject);
        return jSONObject;
    }

    public void reportDownloadFailure(DownloadTask downloadTask, Response headResponse, Response downloadResponse, int i, Throwable th) {
        if (downloadTask == null) {
            return;
        }
        String a = DownloadUtils.throwableToString(th);
        logFailure(i, a);
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("statusCode", i);
            jSONObject.put("throwable", a);
            if (headResponse != null) {
                JSONObject headJson = new JSONObject();
                putResponseInfo(headResponse, headJson);
                jSONObject.put("headRequestHeader", headJson);
            }
            if (downloadResponse != null) {
                JSONObject downloadJson = new JSONObject();
                putResponseInfo(downloadResponse, downloadJson);
                jSONObject.put("downloadRequestHeader", downloadJson);
            }
            buildReport(downloadTask, 1001, jSONObject);
        } catch (JSONException e) {
            AppLogger.warn(e);
        }
    }

    public void reportTaskError(DownloadTask downloadTask, Throwable th) {
        DownloadTask downloadTask2 = downloadTask;
        Throwable th2 = th;
        if (downloadTask2 == null) {
            return;
        }
        String a = DownloadUtils.throwableToString(th2);
        logFailure(0, a);
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("throwable", a);
            jSONObject.put("file", downloadTask2.getTargetPath());
            jSONObject.put("hasPermission", StorageErrorHandler.hasStoragePermission());
            jSONObject.put("currentStorage", DownloadUtils.getStorageInfo());
            jSONObject.put("addTaskStorage", downloadTask2.getExtraOrDefault("download.log.add.storage.info", ""));
            jSONObject.put("addTaskTime", DateFormatter.formatTime(((Long) getDownInfo(downloadTask2, "task_add_time", Long.valueOf(0))).longValue(), "yyyy-MM-dd HH:mm:ss.SSS"));
            jSONObject.put("gameSize", "currentByte:" + SizeFormatter.formatSize(downloadTask.getCompletedBytes()) + ", totalByte:" + SizeFormatter.formatSize(downloadTask.getTotalBytes()));
            for (DownloadTask downloadTask3 : DownloadManager.getInstance().getAllTasks().values()) {
                if (downloadTask3.getState() == 0) {
                    jSONObject.put("runningGame " + downloadTask3.getName(), "currentByte:" + SizeFormatter.formatSize(downloadTask3.getCompletedBytes()) + ", totalByte:" + SizeFormatter.formatSize(downloadTask3.getTotalBytes()));
                }
            }
            buildReport(downloadTask2, 1408, jSONObject);
        } catch (Throwable th3) {
            AppLogger.warn(th3);
        }
    }

    public void reportPatchApply(DownloadTask downloadTask, int i, long j, String str, File file) {
        DownloadTask downloadTask2 = downloadTask;
        if (downloadTask2 == null) {
            return;
        }
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("apply_code", i);
            jSONObject.put("duration", j);
            if (file != null) {
                jSONObject.put("apkPackage", downloadTask.getFileName());
                jSONObject.put("beforeStorage", str);
                jSONObject.put("currentStorage", DownloadUtils.getStorageInfo());
                jSONObject.put("addTaskTime", getDownInfo(downloadTask2, "task_add_time", Long.valueOf(0)));
                jSONObject.put("apkMD5", downloadTask2.getExtraOrDefault("download.log.patch.update.apk.md5", ""));
                jSONObject.put("apkSign", downloadTask2.getExtraOrDefault("download.log.patch.update.apk.sign", ""));
                jSONObject.put("apkVersionName", downloadTask2.getExtraOrDefault("download.log.patch.update.apk.version.name", ""));
                jSONObject.put("apkVersionCode", downloadTask2.getExtraOrDefault("download.log.patch.update.apk.version.code", Integer.valueOf(0)));
                jSONObject.put("currentApkFileInfo", "exists:" + file.exists() + ", canRead:" + file.canRead() + ", lastModified:" + file.lastModified());
                jSONObject.put("currentApkFilePath", file);
                jSONObject.put("currentApkMD5", DownloadUtils.fileMd5(file));
                String absolutePath = file.getAbsolutePath();
                jSONObject.put("currentApkVersionName", PackageUtils.getApkVersionName(absolutePath));
                jSONObject.put("currentApkVersionCode", PackageUtils.getApkVersionCode(absolutePath));
                jSONObject.put("hardware", Build.HARDWARE);
            }
            buildReport(downloadTask2, 1409, jSONObject);
        } catch (Throwable th) {
            AppLogger.warn(th);
        }
    }

    public void logResponseCode(DownloadTask downloadTask, Interceptor.Chain aVar, Response response) {
        if (response == null) {
            return;
        }
        try {
            if (response.isSuccessful()) {
                return;
            }
            logSocketInfo(aVar, (Response.Builder) null);
            StringBuilder sb = new StringBuilder("请求返回码:");
            sb.append(response.code());
            boolean isRedirect = response.isRedirect();
            if (isRedirect) {
                Headers n = response.headers();
                sb.append("\nurl redirect");
                sb.append("\nheader信息:");
                sb.append(n.toString());
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("wifiInfo", getNetworkInfo());
                jSONObject.put("requestUrl", aVar.request().url().toString());
                for (String str : n.names()) {
                    jSONObject.put(str, n.get(str));
                }
            }
            appendLog(sb.toString(), new Object[0]);
        } catch (Throwable th) {
            appendLog(Log.getStackTraceString(th), new Object[0]);
        }
    }

    public void logSocketInfo(Interceptor.Chain aVar, Response.Builder aVar2) {
        try {
            Connection connection = aVar.connection();
            if (connection != null) {
                Socket c = connection.socket();
                if (c != null) {
                    InetAddress inetAddress = c.getInetAddress();
                    appendTaggedLog("socketInfo.", "Socket info address:{}, port:{}, localAddress:{}", inetAddress, Integer.valueOf(c.getPort()), c.getLocalSocketAddress());
                    if (aVar2 != null) {
                        aVar2.header("serverIp", inetAddress.getHostAddress());
                        Request request = aVar.request();
                        if (request != null) {
                            HttpUrl i = request.url();
                            if (i != null) {
                                aVar2.header("url", i.toString());
                            }
                        }
                    }
                }
                Route b2 = connection.route();
                if (b2 != null) {
                    java.net.Proxy b3 = b2.proxy();
                    if (b3 != null) {
                        appendTaggedLog("socketInfo.", "Route info proxy:{}", b3);
                    }
                }
            }
        } catch (Throwable th) {
            appendTaggedLog("socketInfo.", "writeSocketInfo error ", th.getMessage());
        }
    }

    public void logProtocolError(Interceptor.Chain aVar, IOException iOException) {
        try {
            if (iOException instanceof ProtocolException) {
                BufferedSource source = (BufferedSource) ReflectUtils.getDeclaredFieldValue(aVar.connection(), RealConnection.class, "source");
                if (source != null && !source.exhausted()) {
                    appendTaggedLog("socketInfo.", "读取Socket 内容: {}", source.readUtf8());
                }
            }
        } catch (Throwable th) {
        }
    }

    public String readResponseBody(Response response) {
        try {
            if (response.toString() + "\n" + response.body() != null) {
                return response.body().string();
            }
            return "";
        } catch (IOException unused) {
            return "";
        }
    }

    public void reportHttpError(DownloadTask downloadTask, Response response, Request request, Throwable th) {
        DownloadTask downloadTask2 = downloadTask;
        if (downloadTask2 == null) {
            return;
        }
        String a = DownloadUtils.throwableToString(th);
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("throwable", a);
            jSONObject.put("model_etag", downloadTask2.getMessage());
            if (response != null) {
                jSONObject.put("statusCode", response.code());
                putNamedHeaders(response.headers(), jSONObject, "responseHeader");
            }
            if (request != null) {
                putNamedHeaders(request.headers(), jSONObject, "requestHeader");
                HttpUrl i = request.url();
                if (i != null) {
                    jSONObject.put("url", i.toString());
                }
            }
            String jSONObject2 = jSONObject.toString();
            String url = downloadTask.getUrl();
            if (!jSONObject2.equals((String) downloadTask2.getExtra(url))) {
                buildReport(downloadTask2, 1101, jSONObject);
                downloadTask2.putExtra(url, jSONObject2);
            }
        } catch (Throwable th2) {
            AppLogger.error(th2);
        }
    }

    public void reportTrCheckMd5(DownloadTask downloadTask, Response response, String trId, String contextMd5, String dataMd5) {
        if (downloadTask != null && response != null) {
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("trId", trId);
                jSONObject.put("type", 1);
                jSONObject.put("data_md5", dataMd5);
                jSONObject.put("context_md5", contextMd5);
                putResponseInfo(response, jSONObject);
                buildReport(downloadTask, 1411, jSONObject);
            } catch (JSONException e) {
                AppLogger.warn(e);
            }
        }
    }

    public void reportTrCheckError(DownloadTask downloadTask, Response response, String trId, String msg, String error) {
        if (downloadTask != null && response != null) {
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("trId", trId);
                jSONObject.put("type", 0);
                jSONObject.put("msg", msg);
                jSONObject.put("error", error);
                putResponseInfo(response, jSONObject);
                buildReport(downloadTask, 1411, jSONObject);
            } catch (JSONException e) {
                AppLogger.warn(e);
            }
        }
    }

    public void reportDownloadResult(DownloadTask downloadTask, String result) {
        try {
            JSONObject jSONObject = (JSONObject) downloadTask.getExtra("downInfoJson");
            if (jSONObject == null || jSONObject.length() == 0) {
                return;
            }
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put("uuid", jSONObject.opt("download_uuid"));
            jSONObject2.put("add", jSONObject.opt("task_add_time"));
            jSONObject2.put("start", jSONObject.opt("start_time"));
            jSONObject2.put("end", jSONObject.opt("end_time"));
            jSONObject2.put("result", result);
            if ("success".equals(result)) {
                jSONObject2.put("duration", JsonUtils.getLong("all_time", downloadTask.getExtras()));
                jSONObject2.put("totalSize", downloadTask.getTotalBytes());
                jSONObject2.put("via", downloadTask.getExtraOrDefault("download.request.header.via", ""));
            }
            buildReport(downloadTask, 1407, jSONObject2);
        } catch (JSONException e) {
            AppLogger.warn(e);
        }
    }

    public void reportPieceCheck(DownloadTask downloadTask, HeadResponse headResponse, StreamBuffer streamBuffer, int startOffset, int endOffset, long position, String downSha, String trSha) {
        if (downloadTask != null && headResponse != null && streamBuffer != null) {
            int pieceOffset = streamBuffer.getBlockIndex();
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("ex", 1);
                jSONObject.put("position", position);
                jSONObject.put("startPieceOffset", startOffset);
                jSONObject.put("endPieceOffset", endOffset);
                jSONObject.put("piece_offset", pieceOffset);
                jSONObject.put("first_ten_bytes", streamBuffer.describeHead());
                jSONObject.put("last_ten_bytes", streamBuffer.describeTail());
                jSONObject.put("tr_sha", trSha);
                jSONObject.put("down_sha", downSha);
                jSONObject.put("tr_id", downloadTask.getExtraOrDefault("download.tr.id", ""));
                putCdnHeaders(headResponse, jSONObject);
                buildReport(downloadTask, 1410, jSONObject);
            } catch (JSONException e) {
                AppLogger.warn(e);
            }
        }
    }

    public void logFailure(int i, String str) {
        synchronized (this) {
            appendLog("onFailure,code=" + i, new Object[0]);
            if (str != null) {
                appendLog("error=" + str, new Object[0]);
            }
        }
    }

    public void logRetry(int i) {
        synchronized (this) {
            logTimestamp();
            appendLog("onRetry,executionCount=" + i, new Object[0]);
        }
    }

    public void logTimestamp() {
        appendLog(DateFormatter.format("yyyy-MM-dd HH:mm:ss", new Date(System.currentTimeMillis())), new Object[0]);
    }

    public void logHeadBytes(byte[] bArr, int i, DownloadTask downloadTask, long j) {
        if (bArr == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (i == 0) {
            sb.append("first few bytes:无\n");
        } else {
            sb.append("first few bytes:");
            int i2 = 0;
            while (i2 < 16 && i2 < bArr.length) {
                String hexString = Integer.toHexString(bArr[i2] & 255);
                if (hexString.length() == 1) {
                    sb.append(" 0");
                } else {
                    sb.append(" ");
                }
                sb.append(hexString);
                i2++;
            }
        }
        appendLog(sb.toString(), new Object[0]);
        if (downloadTask == null) {
            downloadTask = this.downloadTask;
        }
        appendPosition(j, downloadTask);
    }

    public void logTailBytes(byte[] bArr, int i, DownloadTask downloadTask, long j) {
        if (bArr == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        sb2.append("buffer.length=");
        sb2.append(bArr.length);
        sb2.append(",");
        sb2.append("len=");
        sb2.append(i);
        sb2.append(",");
        sb.append(sb2.toString());
        if (i == 0) {
            sb.append("last few bytes:无\n");
        } else {
            int i2 = i - 16;
            int i3 = i2 >= 0 ? i2 : 0;
            sb.append("last  few bytes:");
            while (i3 < i) {
                String hexString = Integer.toHexString(bArr[i3] & 255);
                if (hexString.length() == 1) {
                    sb.append(" 0");
                } else {
                    sb.append(" ");
                }
                sb.append(hexString);
                i3++;
            }
        }
        appendLog(sb.toString(), new Object[0]);
        long j2 = j - 16;
        if (downloadTask == null) {
            downloadTask = this.downloadTask;
        }
        appendPosition(j2, downloadTask);
    }

    public final void putResponseInfo(Response response, JSONObject jSONObject) throws JSONException {
        if (response == null) {
            return;
        }
        JsonUtils.putValue("httpCode", Integer.valueOf(response.code()), jSONObject);
        JsonUtils.putValue("message", response.message(), jSONObject);
        putHeaders(response.headers(), jSONObject);
    }

    public final void putHeaders(Headers uVar, JSONObject jSONObject) throws JSONException {
        if (uVar == null) {
            return;
        }
        if (uVar != null) {
            for (String str : uVar.names()) {
                jSONObject.put(str, uVar.get(str));
            }
        }
    }

    public static void putNamedHeaders(Headers uVar, JSONObject jSONObject, String str) throws JSONException {
        if (uVar == null) {
            return;
        }
        JSONObject jSONObject2 = new JSONObject();
        for (String str2 : uVar.names()) {
            jSONObject2.put(str2, uVar.get(str2));
        }
        jSONObject.put(str, jSONObject2);
    }

    public void reportHttpResponse(DownloadTask downloadTask, Response response) {
        if (downloadTask == null) {
            return;
        }
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("api_md5", downloadTask.getMd5());
            if (response != null) {
                jSONObject.put("httpCode", response.code());
                jSONObject.put("httpContent", readResponseBody(response));
            }
            putResponseInfo(response, jSONObject);
            buildReport(downloadTask, 1002, jSONObject);
        } catch (JSONException e) {
            AppLogger.error(e);
        }
    }

    public void reportPositionContent(DownloadTask downloadTask, String str, HeadDownloadTask headDownloadTask) {
        if (downloadTask == null) {
            return;
        }
        try {
            appendLog("api md5=" + downloadTask.getMd5(), new Object[0]);
            JSONObject jSONObject = (JSONObject) downloadTask.getExtra("downInfoJson");
            if (jSONObject != null) {
                JSONArray optJSONArray = jSONObject.optJSONArray("download.log.position.byte");
                if (optJSONArray != null) {
                    ArrayList<Long> arrayList = new ArrayList<>();
                    for (int i = 0; i < optJSONArray.length(); i++) {
                        arrayList.add(Long.valueOf(optJSONArray.getLong(i)));
                    }
                    Collections.sort(arrayList);
                    RandomAccessFile randomAccessFile = new RandomAccessFile(downloadTask.getTargetPath(), "r");
                    try {
                        appendLog("本地文件中 position 和 content 值: ", new Object[0]);
                        for (Long l : arrayList) {
                            appendLog("position:{}, content:{}", l, app.download.util.FileUtils.readHex(randomAccessFile, l.longValue(), 16));
                        }
                    } finally {
                        randomAccessFile.close();
                    }
                }
            }
            String str2 = (String) downloadTask.getExtra("log_stream_track");
            appendLog(str2, new Object[0]);
            downloadTask.putExtra("log_stream_track", "");
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put("api_md5", downloadTask.getMd5());
            jSONObject2.put("file_md5", str);
            putCdnHeaders(headDownloadTask.getHeadResponse(), jSONObject2);
            jSONObject2.put("stream_track", str2);
            dumpLogs(downloadTask, (app.download.head.DownloadTask) headDownloadTask);
            putLogFile(jSONObject2, downloadTask);
            buildReport(downloadTask, 1104, jSONObject2);
        } catch (Throwable th) {
            AppLogger.error(th);
        }
    }

    public void dumpLogs(DownloadTask downloadTask, app.download.head.DownloadTask worker) {
        try {
            LogFileWriter logWriter = new LogFileWriter(downloadTask);
            logWriter.write(toString() + "\n");
            resetLogLines();
            if (worker != null) {
                ArrayList<app.download.head.DownloadTask> arrayList = new ArrayList<>();
                if (worker instanceof PieceDownloadTask) {
                    TrTask trTask = ((PieceDownloadTask) worker).getTrTask();
                    if (trTask != null) {
                        arrayList.add(trTask);
                    }
                }
                for (Object next : worker.getSubTasks()) {
                    if (next instanceof app.download.head.DownloadTask) {
                        arrayList.add((app.download.head.DownloadTask) next);
                    }
                }
                for (app.download.head.DownloadTask subWorker : arrayList) {
                    DownloadLogger logger = subWorker.getLogger();
                    if (logger == null) {
                        continue;
                    }
                    logWriter.write(logger.toString() + "\n");
                    logger.resetLogLines();
                }
            }
            logWriter.close();
        } catch (Throwable th) {
            AppLogger.error(th);
        }
    }

    public void reportTrFile(DownloadTask downloadTask, HeadDownloadTask headDownloadTask) {
        if (downloadTask == null) {
            return;
        }
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("trUrl", downloadTask.getExtraOrDefault("download.tr.url", ""));
            StringBuilder sb = new StringBuilder();
            File file = new File(downloadTask.getExtraOrDefault("tr_file", ""));
            if (file.exists()) {
                BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
                try {
                    byte[] bArr = new byte[20];
                    while (true) {
                        int read = bufferedInputStream.read(bArr);
                        if (read == -1) {
                            break;
                        }
                        sb.append(bytesToHex(bArr, 0, read, " "));
                        sb.append("\n");
                    }
                } finally {
                    bufferedInputStream.close();
                }
            }
            jSONObject.put("trInfo", sb.toString());
            dumpLogs(downloadTask, (app.download.head.DownloadTask) headDownloadTask);
            putLogFile(jSONObject, downloadTask);
            buildReport(downloadTask, 1415, jSONObject);
        } catch (Throwable th) {
            AppLogger.warn(th);
        }
    }

    public static String bytesToHex(byte[] bArr, int i, int i2, String str) {
        StringBuilder sb = new StringBuilder(i2 * 2);
        int i3 = i + i2;
        for (int i4 = i; i4 < i3; i4++) {
            if (str != null && i4 > 0) {
                sb.append(str);
            }
            String hexString = Integer.toHexString(bArr[i4] & 255);
            if (hexString.length() == 1) {
                sb.append("0");
            }
            sb.append(hexString);
        }
        return sb.toString();
    }

    public static void reportTrError(Throwable th, DownloadTask downloadTask) {
        reportTrErrorMessage(th, downloadTask, "");
    }

    public static void reportTrErrorMessage(Throwable th, DownloadTask downloadTask, String str) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("trUrl", downloadTask.getExtraOrDefault("download.tr.url", ""));
            File file = new File(downloadTask.getExtraOrDefault("tr_file", ""));
            jSONObject.put("trFileInfo", "exist:" + file.exists() + ",lastModify:" + file.lastModified() + ", canRead:" + file.canRead() + ", length:" + file.length());
            jSONObject.put("throwable", Log.getStackTraceString(th));
            jSONObject.put("msg", str);
            buildReport(downloadTask, 1419, jSONObject);
        } catch (Throwable th2) {
            AppLogger.warn(th2);
        }
    }

    public static void putLogFile(JSONObject jSONObject, DownloadTask downloadTask) throws JSONException {
        int intValue = downloadTask.getExtraOrDefault("download.log.type", Integer.valueOf(0)).intValue();
        String readLogFile = readLogFile(downloadTask, true);
        jSONObject.put("file_type", intValue);
        jSONObject.put("file_log", readLogFile);
    }

    public static void reportLogFile(DownloadTask downloadTask) {
        try {
            JSONObject jSONObject = new JSONObject();
            String str = (String) downloadTask.getExtraOrDefault("log_file", "");
            String readTextFile = FileUtils.readTextFile(str.replace("meta", "install"));
            if (TextUtils.isEmpty(readTextFile)) {
                return;
            }
            jSONObject.put("file_log", readTextFile);
            buildReport(downloadTask, 1421, jSONObject);
        } catch (JSONException e) {
            AppLogger.error(e);
        }
    }

    public static String readLogFile(DownloadTask downloadTask, boolean z) {
        StringBuilder sb = new StringBuilder();
        String str = (String) downloadTask.getExtraOrDefault("log_file", "");
        if (!TextUtils.isEmpty(str)) {
            sb.append(FileUtils.readTextFile(str).trim().replace("\0", ""));
        }
        String sb2 = sb.toString();
        return z ? DownloadUtils.encodeLogContent(sb2) : sb2;
    }

    public static void reportResponseHeaders(DownloadTask downloadTask, Response response) {
        JSONObject jSONObject = new JSONObject();
        try {
            if (response != null) {
                jSONObject.put("statusCode", response.code());
                putNamedHeaders(response.headers(), jSONObject, "responseHeader");
            }
            buildReport(downloadTask, 1420, jSONObject);
        } catch (Throwable th) {
            AppLogger.warn(th);
        }
    }

    public void reportAverageSpeed(DownloadTask downloadTask) {
        if (downloadTask == null) {
            return;
        }
        double d = JsonUtils.getLong("all_time", downloadTask.getExtras()) / 1000.0d;
        if (d == 0.0d) {
            d = -1.0d;
        }
        double d3 = downloadTask.getTotalBytes() / d;
        int intValue = ((Integer) PrefsFacade.get(DownloadKeys.DOWNLOAD_SPEED_THRESHOLD)).intValue();
        appendLog("allTime=" + d + "S, avg_speed=" + SizeFormatter.formatSize((long) d3) + "/S", new Object[0]);
        JSONObject jSONObject = new JSONObject();
        try {
            long j = JsonUtils.getLong("high_speed", downloadTask.getExtras());
            long j2 = JsonUtils.getLong("low_speed", downloadTask.getExtras());
            jSONObject.put("avg_speed", d3);
            jSONObject.put("high_speed", j);
            jSONObject.put("low_speed", j2);
            if (d3 / 1024.0d < ((double) intValue) && d3 >= 0.0d) {
                buildReport(downloadTask, 1103, jSONObject);
            }
        } catch (JSONException e) {
            AppLogger.warn(e);
        }
    }

    public void reportTotalMismatch(DownloadTask downloadTask, long j, HeadResponse headResponse) {
        DownloadTask downloadTask2 = downloadTask;
        if (downloadTask2 == null || headResponse == null) {
            return;
        }
        if (downloadTask.getTotalBytes() != j) {
            appendLog("api total=" + downloadTask.getTotalBytes(), new Object[0]);
            appendLog("cdn head total=" + j, new Object[0]);
            try {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("api_total", downloadTask.getTotalBytes());
                jSONObject.put("cdn_total", j);
                jSONObject.put("obb_list", downloadTask2.getExtraOrDefault("download.ppk.json.key", ""));
                putCdnHeaders(headResponse, jSONObject);
                buildReport(downloadTask2, 1105, jSONObject);
            } catch (JSONException e) {
                AppLogger.error(e);
            }
        }
    }

    public final void putCdnHeaders(HeadResponse headResponse, JSONObject jSONObject) throws JSONException {
        if (headResponse == null) {
            return;
        }
        putHeaders(headResponse.getHeaders(), jSONObject);
    }

    public void logTaskCode(DownloadTask downloadTask, int i) {
        logRetry(i);
        appendLog(downloadTask.getUrl(), new Object[0]);
    }

    public void reportDnsResult(DownloadTask downloadTask, CdnHostResult cdnHostResult) {
        if (downloadTask == null || cdnHostResult == null) {
            return;
        }
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("host", cdnHostResult.getHostName());
            jSONObject.put("dns_type", cdnHostResult.getDnsType().getValue());
            int i = 1401;
            if (cdnHostResult.isDnsDisabled()) {
                i = 1403;
            } else {
                cdnHostResult.toJson(jSONObject);
            }
            buildReport(downloadTask, i, jSONObject);
        } catch (JSONException e) {
            AppLogger.error(e);
        }
    }

    public static JSONObject buildReport(DownloadTask downloadTask, int i, JSONObject jSONObject) {
        if (!((Boolean) PrefsFacade.get(ConfigKey.IS_REPORT_ERROR_LOG)).booleanValue()) {
            return new JSONObject();
        }
        JSONObject jSONObject2 = new JSONObject();
        fillTaskInfo(downloadTask, jSONObject2);
        fillCommonInfo(i, jSONObject, jSONObject2);
        return reportLog(jSONObject2, downloadTask);
    }

    public static void fillCommonInfo(int i, JSONObject jSONObject, JSONObject jSONObject2) {
        JsonUtils.putValue("udid", PrefsFacade.get(ConfigKey.APP_UDID), jSONObject2);
        JsonUtils.putValue("uid", PrefsFacade.get(ConfigKey.AUTH_USER_ID), jSONObject2);
        JsonUtils.putValue("log_time", Long.valueOf(System.currentTimeMillis()), jSONObject2);
        JsonUtils.putValue("deviceId", PrefsFacade.get(ConfigKey.UNIQUEID), jSONObject2);
        String str = (String) PrefsFacade.get(ConfigKey.DEVICE_NAME);
        JsonUtils.putValue("device_name", str.matches("[a-zA-Z0-9- ._]*") ? str : URLEncoder.encode(str), jSONObject2);
        JsonUtils.putValue("device_brand", Build.MANUFACTURER, jSONObject2);
        JsonUtils.putValue("app_version", PrefsFacade.get(DownloadKeys.APP_DISPLAY_VERSION), jSONObject2);
        JsonUtils.putValue("os_version", Build.VERSION.RELEASE, jSONObject2);
        JsonUtils.putValue("imsi", DeviceInfoUtils.getImsi(), jSONObject2);
        JsonUtils.putValue("net_type", NetworkUtils.getNetworkState().getGenerationName(), jSONObject2);
        JsonUtils.putValue("code", Integer.valueOf(i), jSONObject2);
        JsonUtils.putValue("code_msg", jSONObject, jSONObject2);
        JsonUtils.putValue("threadName", Thread.currentThread().getName(), jSONObject2);
    }

    public static void fillTaskInfo(DownloadTask downloadTask, JSONObject jSONObject) {
        if (downloadTask == null) {
            return;
        }
        try {
            JsonUtils.putValue("uuid", JsonUtils.getString("download_uuid", downloadTask.getExtras()), jSONObject);
            JsonUtils.putValue("packageName", downloadTask.getFileName(), jSONObject);
            String url = downloadTask.getUrl();
            JsonUtils.putValue("url", url, jSONObject);
            if (!"temp".equals(downloadTask.getName()) || TextUtils.isEmpty(URLUtil.guessFileName(url, (String) null, (String) null))) {
                JsonUtils.putValue("appName", downloadTask.getName(), jSONObject);
            } else {
                JsonUtils.putValue("appName", URLUtil.guessFileName(url, (String) null, (String) null), jSONObject);
            }
            JsonUtils.putValue("appId", downloadTask.getExtraOrDefault("extra.download.appid", Integer.valueOf(0)), jSONObject);
            JsonUtils.putValue("pageTrace", downloadTask.getExtraOrDefault("extra.download.pace.trace", ""), jSONObject);
            JsonUtils.putValue("url_try_count", Integer.valueOf(JsonUtils.getInt("url_try_count", downloadTask.getExtras())), jSONObject);
            JsonUtils.putValue("downloadType", downloadTask.getEngineType().getName(), jSONObject);
            HostMode valueOf = HostMode.valueOf(downloadTask.getExtraOrDefault("download.dns.kidnap.host.key", Integer.valueOf(0)).intValue());
            JsonUtils.putValue("host", valueOf != null ? valueOf.toString() : "null", jSONObject);
            DnsType valueOf2 = DnsType.valueOf(downloadTask.getExtraOrDefault("download.open.http.dns", Integer.valueOf(0)).intValue());
            JsonUtils.putValue("dnsType", valueOf2 != null ? valueOf2.toString() : "null", jSONObject);
            JsonUtils.putValue("contentType", Integer.valueOf(downloadTask.getErrorType()), jSONObject);
            JsonUtils.putValue("serverIP", downloadTask.getExtra("download.server.ip"), jSONObject);
        } catch (Throwable th) {
            JsonUtils.putValue("throwable", Log.getStackTraceString(th), jSONObject);
        }
    }

    public void logTaskSnapshot(DownloadTask downloadTask, ExecutorService executorService) {
        appendTaggedLog("taskInfo.id", "udid:{}, pid:{}, uuid:{}", PrefsFacade.get(ConfigKey.APP_UDID), Integer.valueOf(android.os.Process.myPid()), downloadTask.getExtraOrDefault("download_uuid", ""));
        appendTaggedLog("taskInfo.storage", "StorageManager中所有存储目录信息:\n{}", DownloadUtils.getStorageInfo());
        appendTaggedLog("taskInfo.network", getNetworkInfo(), new Object[0]);
        appendTaggedLog("taskInfo.info", "添加任务 {} 到线程池, 任务类型 {}, 当前线程池信息 {}", downloadTask.getName(), downloadTask.getEngine(), executorService);
    }

    public void reportTaskLog(HeadDownloadTask headDownloadTask) {
        try {
            JSONObject jSONObject = new JSONObject();
            putLogFile(jSONObject, this.downloadTask);
            JSONObject jSONObject2 = new JSONObject();
            fillTaskInfo(this.downloadTask, jSONObject2);
            fillCommonInfo(1416, jSONObject, jSONObject2);
            reportLog(jSONObject2, this.downloadTask);
        } catch (Throwable th) {
            AppLogger.error(th);
        }
    }
}
