/*
 * Finds writable storage roots for the app and picks one as its working location. Loading the
 * class runs initStorage, which fills storageList by API level through addVolumeStorages or
 * addExternalFilesDirs, sets internalStorage to the app cache directory and sets appDirName.
 * selectStorage then picks an entry by a stored priority and keeps it in currentStorage, and
 * getAppDirPath hands that root to findWritablePath, which uses ensureDirectory to create the app
 * folder under it. All state sits in public static fields, so a change to currentStorage or
 * storageList affects every later caller.
 */
package app.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import app.prefs.PrefStore;
import app.prefs.ValueType;
import app.service.ServiceRegistry;
import app.util.AppContext;
import app.util.FileUtils;
import app.util.ReflectUtils;
import common.log.AppLogger;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 存储帮助类
 */

public class StorageHelper {
    /**
     * The constant storageList.
     */
    public static List<StorageInfo> storageList;
    /**
     * The Current storage.
     */
    public static StorageInfo currentStorage;
    /**
     * The Internal storage.
     */
    public static StorageInfo internalStorage;

    /**
     * The App root dir name.
     */
    public static String appDirName;
    /**
     * The Cache path.
     */
    public static String cachePath;
    /**
     * The Storage initialized.
     */
    public static boolean storageInitialized;

    // 初始化存储信息
    static {
        // Runs once at class load, so storageList, internalStorage and appDirName are set before
        // any static method here is used.
        initStorage();
    }

    /**
     * Gets app dir path.
     *
     * @param storageInfo the storage volume
     * @return the app dir path
     */
    public static String getAppDirPath(StorageInfo storageInfo) {
        // A null storage gives an empty string rather than a path; otherwise the search starts at
        // index 0, the bare app folder name.
        if (storageInfo != null) {
            return findWritablePath(storageInfo.getPath(), appDirName, 0);
        }
        return "";
    }

    /**
     * Gets cache directory.
     *
     * @return the cache directory
     */
    public static String getCacheDirectory() {
        // The path is computed once and reused; the directory is created and made world-accessible
        // only when it was missing.
        if (TextUtils.isEmpty(cachePath)) {
            File cacheDir = AppContext.getApplication().getCacheDir();
            cachePath = cacheDir.getPath();
            File file = new File(cachePath);
            if (!file.exists()) {
                file.mkdir();
                FileUtils.setWorldAccessible(file);
            }
        }
        return cachePath;
    }

    /**
     * Gets current dir path.
     *
     * @return the current dir path
     */
    public static String getCurrentDirPath() {
        // May create directories as a side effect, since findWritablePath builds the app folder
        // under the chosen root.
        return getAppDirPath(selectStorage());
    }

    /**
     * Select storage volume by priority.
     *
     * @return the storage volume
     */
    public static StorageInfo selectStorage() {
        // The choice is made once; later calls return the cached entry even if the priority
        // setting or the list changes, until currentStorage is reset.
        if (currentStorage == null) {
            Integer integer = (Integer) PrefStore.getInstance(AppContext.getApplication())
                    .getValue(ValueType.Integer, "pref.key.storage.priority", 0);
            // 是内部存储优先则判断是否有内部存储，否则判断是否有外部存储
            for (StorageInfo item : storageList) {
                // Priority 0 picks the first TYPE_INTERNAL entry and any other value the first
                // TYPE_EXTERNAL one; for example, with value 1 and a list of an internal then an
                // external entry, the external entry wins.
                if (integer == 0) {
                    if (item.getStorageType() == StorageInfo.TYPE_INTERNAL) {
                        currentStorage = item;
                        break;
                    }
                } else {
                    if (item.getStorageType() == StorageInfo.TYPE_EXTERNAL) {
                        currentStorage = item;
                        break;
                    }
                }
            }
            if (currentStorage == null) {
                // 未找到优先类型则取第一个
                if (storageList.size() > 0) {
                    currentStorage = storageList.get(0);
                }
            }
            // 列表为空则取默认缓存目录
            if (currentStorage == null) {
                // internalStorage, the app cache directory, is not in storageList and is reached
                // only here; it is null if initStorage failed before setting it, and getAppDirPath
                // then returns an empty string.
                currentStorage = internalStorage;
            }
        }
        return currentStorage;
    }

    /**
     * Gets storage list.
     *
     * @return the storage list
     */
    public static List<StorageInfo> getStorageList() {
        // Returns the live list, not a copy, so changes made by a caller affect selectStorage.
        return storageList;
    }

    /**
     * Find writeable path string.
     *
     * @param rootDir the root dir
     * @param appDir  the app dir
     * @param index   the index
     * @return the string
     */
    public static synchronized String findWritablePath(String rootDir, String appDir, int index) {
        // Tries appDir, then appDir1, appDir2, up to appDir100, and returns the first that exists
        // after creation. From API 23 on, without write permission it stops after three names:
        // index becomes 3 after appDir2 fails. If nothing works, it returns the path of appDir
        // inside rootDir, and that path is not checked.
        while (index <= 100) {
            // Index 0 uses the plain name; index 2 gives the name with 2 appended.
            String dirName = index == 0 ? appDir : appDir + index;
            // 这里需要确保创建目录
            File dir = ensureDirectory(rootDir, dirName);
            // ensureDirectory has already tried mkdirs twice, so a missing folder here means this
            // name could not be created.
            if (dir.exists()) {
                return dir.getAbsolutePath();
            }
            boolean permissionGranted = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The permission check goes through reflection; a null result counts as not
                // granted, while 0 is PackageManager.PERMISSION_GRANTED. Below API 23 permission
                // stays true, so the loop can run through index 100.
                Integer result = (Integer) ReflectUtils.invokeStaticByName(
                        "androidx.core.app.ActivityCompat", "checkSelfPermission",
                        AppContext.getApplication(), "android.permission.WRITE_EXTERNAL_STORAGE");
                permissionGranted = result != null && result == 0;
            }
            index++;
            // The flag turns true after the first name that fails and stays true.
            if (!storageInitialized) {
                storageInitialized = true;
            }
            // 当重试次数大于2并且权限没有授予的情况下，不再尝试
            if (index > 2 && !permissionGranted) {
                break;
            }
        }
        return new File(rootDir, appDir).getAbsolutePath();
    }

    /**
     * API LEVEL 14 ~ 18
     * <p>
     * Add volume storages.
     *
     * @param context the context
     */
    public static void addVolumeStorages(Context context) {
        // The primary external storage root is added first, as TYPE_INTERNAL, before the
        // reflective lookup, so it stays in the list even if that lookup fails.
        String defaultStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        StorageInfo internalVolume = new StorageInfo(defaultStoragePath, StorageInfo.TYPE_INTERNAL);
        storageList.add(internalVolume);
        AppLogger.log("添加内部存储目录 " + internalVolume);

        ArrayList<String> storageVolumes = new ArrayList<>();
        String matchPath = "";
        try {
            Method method;
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Class localClass = StorageManager.class;
            // getVolumePaths is looked up reflectively on StorageManager and made accessible; any
            // failure lands in the catch below and is only logged.
            method = localClass.getDeclaredMethod("getVolumePaths");
            method.setAccessible(true);
            Object value = method.invoke(storageManager);
            if (value != null && value instanceof String[]) {
                for (String st : (String[]) value) {
                    // With an empty default path no volume is collected at all; volumes under the
                    // default path are only joined into matchPath and never added, as the default
                    // root is already in the list.
                    if (!TextUtils.isEmpty(defaultStoragePath)) {
                        if (st.startsWith(defaultStoragePath) || st.equals(defaultStoragePath)) {
                            if (!TextUtils.isEmpty(matchPath)) {
                                matchPath += ",";
                            }
                            matchPath += st;
                        } else {
                            storageVolumes.add(st);
                        }
                    }
                }
            }
            boolean isMatched = !TextUtils.isEmpty(matchPath);
            for (String st : storageVolumes) {
                File file = new File(st);
                // Only existing, writable directories become TYPE_EXTERNAL entries, in the order
                // the platform returned them.
                boolean added = file.exists() && file.isDirectory() && FileUtils.canWriteDirectory(file);
                if (!added) {
                    continue;
                }
                StorageInfo exVolume = new StorageInfo(file.getAbsolutePath(), StorageInfo.TYPE_EXTERNAL);
                storageList.add(exVolume);
                AppLogger.log("添加外部存储目录 " + exVolume);
            }
        } catch (Exception e) {
            AppLogger.log(e);
        }
    }

    /**
     * Ensure directory file.
     *
     * @param rootDir the root dir
     * @param appDir  the app dir
     * @return the file
     */
    public static File ensureDirectory(String rootDir, String appDir) {
        File file = null;
        // 失败尝试 2 次
        int i = 2;
        // At most two attempts; the returned File is never null but may not exist, so callers must
        // check exists().
        while (i > 0) {
            file = new File(rootDir, appDir);
            if (file.exists()) {
                break;
            }
            file.mkdirs();
            if (file.exists()) {
                break;
            }
            i--;
        }
        return file;
    }

    /**
     * Init storage.
     */
    public static void initStorage() {
        // The list is replaced on every call, so a second call drops earlier entries;
        // currentStorage is not cleared and may still point to an entry from the old list.
        storageList = new ArrayList<>();
        try {
            Context application = AppContext.getApplication();
            // 尝试使用 application.getCacheDir() 获取缓存目录
            String cacheDirPath = application.getCacheDir().getPath();
            // 类型 0：应用缓存目录
            internalStorage = new StorageInfo(cacheDirPath, 0);
            // Before API 14 the single external storage root is added; 14 to 18 use the
            // volume-path lookup; 19 and later use per-app external files directories.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                File file = Environment.getExternalStorageDirectory();
                StorageInfo external = new StorageInfo(file.getAbsolutePath(), StorageInfo.TYPE_INTERNAL);
                storageList.add(external);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                addVolumeStorages(application);
            } else {
                addExternalFilesDirs(application);
            }
        } catch (Throwable throwable) {
            // A failure is logged and keeps whatever entries were already added; appDirName is
            // still set below.
            AppLogger.log(throwable);
        }
        // Set after the try, so a storage failure does not leave appDirName unset; a null name
        // from the provider falls back to "app".
        String appName = ServiceRegistry.getInstance().getAppNameProvider().getName();
        if (appName != null) {
            appDirName = appName;
        } else {
            appDirName = "app";
        }
    }

    /**
     * API LEVEL >= 19 可以分别获取内部存储和外部存储
     *
     * @param application
     */
    public static void addExternalFilesDirs(Context application) {
        // 仅支持 api level >= 19
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        try {
            // Entries can be null for volumes that are not available, so they are skipped; missing
            // directories are created before the writability test.
            File[] files = application.getExternalFilesDirs(null);
            AppLogger.log("application.getExternalFilesDirs "
                    + "返回 " + Arrays.toString(files));
            if(files==null){
                return;
            }
            // 内部存储根目录
            String defaultStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            ArrayList<StorageInfo> externalVolumes = new ArrayList<>();
            ArrayList<StorageInfo> internalVolumes = new ArrayList<>();
            for (File file : files) {
                if (file == null) {
                    continue;
                }
                if (!file.exists()) {
                    file.mkdirs();
                }
                String path = file.getAbsolutePath();
                if (file.isDirectory() && FileUtils.canWriteDirectory(file)) {
                    // Classification is by path prefix: with root /storage/emulated/0, a files
                    // directory under it becomes TYPE_INTERNAL and one under /mnt/sdcard2 becomes
                    // TYPE_EXTERNAL.
                    if (path.startsWith(defaultStoragePath)) {
                        StorageInfo internalVolume = new StorageInfo(path, StorageInfo.TYPE_INTERNAL);
                        internalVolumes.add(internalVolume);
                    } else {
                        StorageInfo externalVolume = new StorageInfo(path, StorageInfo.TYPE_EXTERNAL);
                        externalVolumes.add(externalVolume);
                    }
                }
            }
            // 优先添加内部存储
            for (StorageInfo item : internalVolumes) {
                storageList.add(item);
                AppLogger.log("添加内部存储目录 " + item);
            }
            // 再添加外部存储
            for (StorageInfo item : externalVolumes) {
                storageList.add(item);
                AppLogger.log("添加外部存储目录 " + item);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
