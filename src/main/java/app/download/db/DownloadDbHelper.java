/*
 * Provides the download database: a lazily created shared instance, the database file name, the
 * single download table and the schema version. Upgrades are applied one version at a time through
 * onUpgradeTables. Registering the table also stores its content URI in a static field.
 */
package app.download.db;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import app.db.BaseDbProvider;
import app.util.AppContext;
import app.util.AppUtils;
import app.download.db.schema.DownloadTableSchema;

import common.log.AppLogger;

public class DownloadDbHelper extends BaseDbProvider {
    public String mName;
    public static DownloadDbHelper instance;
    public static Uri contentUri;

    public static DownloadDbHelper getInstance() {
        synchronized (DownloadDbHelper.class) {
            if (instance == null) {
                instance = new DownloadDbHelper();
            }
        }
        return instance;
    }

    @Override
    public void onUpgrade2(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps through every intermediate version in order: going from 1 to 3 calls
        // onUpgradeTables with 1 and then with 2.
        while (oldVersion < newVersion) {
            onUpgradeTables(db, oldVersion);
            oldVersion++;
        }
    }

    @Override
    public String getName() {
        // Resolved once and cached in mName. A process-specific manifest meta-data key
        // "<process>.DOWNLOAD_DATABASE" wins over the plain "DOWNLOAD_DATABASE" key, and
        // "downloads" is the fallback, which is cached as well.
        if (TextUtils.isEmpty(mName)) {
            final Context context = AppContext.get();
            try {
                final ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                final String process = AppUtils.getProcessName(context);
                if (!TextUtils.isEmpty(process)) {
                    String metaKey = process + "." + "DOWNLOAD_DATABASE";
                    mName = (String) info.metaData.get(metaKey);
                }
                if (TextUtils.isEmpty(mName)) {
                    mName = (String) info.metaData.get("DOWNLOAD_DATABASE");
                }
            } catch (PackageManager.NameNotFoundException e) {
                AppLogger.error(e);
            }
        }
        if (TextUtils.isEmpty(mName)) {
            mName = "downloads";
        }
        return mName;
    }

    @Override
    public void registerTables() {
        DownloadTableSchema tableSchema = new DownloadTableSchema();
        // contentUri is static and stays null until registerTables has run.
        contentUri = buildUri(tableSchema.getTableName());
        tables.add(tableSchema);
    }

    @Override
    public int getDatabaseVersion() {
        // Versions 1 and 2 are the starting versions that DownloadTableSchema.onUpgrade adds
        // columns for.
        return 3;
    }
}
