package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import f.h.concurrent.ResultCallback;
import app.db.table.TableDefinition;
import common.log.AppLogger;
import app.util.AppContext;

/**
 * Subclasses supply getName, getDatabaseVersion, registerTables and onUpgrade2. The first three
 * are called while this constructor runs, so they execute before any subclass field initializers
 * and must not rely on them.
 */
public abstract class BaseDbProvider {
    /**
     * Created in the constructor and used for every read and write.
     */
    public SQLiteOpenHelper dbHelper = null;
    /**
     * Filled by registerTables; the matcher, onCreateTables and onUpgradeTables all walk it in
     * insertion order.
     */
    public ArrayList<TableDefinition> tables = new ArrayList<TableDefinition>();

    public  BaseDbProvider() {
        // Must come first because createUriMatcher reads tables, so a table added afterwards would
        // never be matched.
        registerTables();
        uriMatcher = createUriMatcher();
        // The file name is getName plus ".db", so a name of "cache" opens cache.db.
        dbHelper = new DbHelper(AppContext.getContext(), getName() + ".db");
    }

    /**
     * 由继承了本类的子类实现，用来注册上层的表
     */
    public abstract void registerTables();

    public ArrayList<TableDefinition> getTables() {
        return tables;
    }

    /**
     * 获取uri的域名
     */
    public final String getAuthority() {
        // A fixed prefix joined directly to getName, so each database name yields its own
        // authority.
        return "4399" + getName();
    }

    public Uri buildUri(String table) {
        Uri uri = Uri.parse("content://" + getAuthority() + "/" + table);
        return uri;
    }


    /**
     * 每次在获取数据库之前调用
     */
    public void beforeAccess() {
        // 子类可以根据业务添加实现，调用添加存储初始化代码
    }

    /**
     * 数据库的名字
     */
    public abstract String getName();

    public abstract int getDatabaseVersion();


    /**
     * Every table is registered under the same code 0, so a match only says the path is exactly
     * one known table name. A path such as user/5 has two segments and yields NO_MATCH.
     */
    public final UriMatcher createUriMatcher() {
        final int ContentUri = 0;
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        ArrayList<TableDefinition> tables = getTables();
        for (TableDefinition tb : tables) {
            uriMatcher.addURI(getAuthority(), tb.getTableName(), ContentUri);
        }

        return uriMatcher;
    }


    /**
     * Executors are keyed by table name, with "defaultKey" for a null or empty URI, so all work on
     * one table shares one executor. The method is synchronized so that two callers cannot create
     * two executors for the same key.
     */
    public final synchronized DbExecutor getExecutor(Uri uri) {
        String key = "defaultKey";
        if (uri != null && !uri.equals(Uri.EMPTY)) {
            key = tableName(uri);
        }
        DbExecutor e = null;
        // The map is created on first use, and on that call the lookup is skipped because the map
        // is known to be empty.
        if (executors == null) {
            executors = new java.util.concurrent.ConcurrentHashMap<String, DbExecutor>();
        } else {
            e = executors.get(key);
        }
        if (e == null) {
            e = new DbExecutor();
            executors.put(key, e);
        }
        return e;
    }

    /**
     * Works as an upsert: it updates matching rows and, when none changed, inserts values as a new
     * row.
     */
    public void update(final Uri uri, final ContentValues values, final String selection,
                       final String[] selectionArgs, final ResultCallback<Long> callback) {
        if (uri == null) {
            AppLogger.debug("uri==null,update");
        }

        DbTask task = new DbTask() {
            @Override
            public void run() {
                final String tb = tableName(uri);
                SelectionBuilder builder = new SelectionBuilder();
                builder.where(selection, selectionArgs);

                // A URI that is not a bare table path, such as user/5, is treated as a row URI and
                // narrowed with _id = ? on its second segment.
                int matchResult = uriMatcher.match(uri);
                if (matchResult == UriMatcher.NO_MATCH) {
                    builder.where("_id = ?", rowId(uri));
                }

                // Stays -1 when opening the database or the update throws, so neither the insert
                // nor the remapping below happens.
                long result = -1;
                SQLiteDatabase db = null;
                try {
                    db = dbHelper.getWritableDatabase();

                    result = db.update(tb, values, builder.getSelection(), builder.getArgs());
                } catch (Exception e) {
                    AppLogger.error(e, "");
                    onError(e);
                }

                // 没有行被更新时改为插入；更新成功时回调0，插入成功时回调新行的id
                if (result == 0) {
                    if (db != null) {
                        // For example, three updated rows report 0, while no updated rows followed
                        // by an insert that returns row 12 report 12.
                        long rowId = db.insert(tb, null, values);
                        if (rowId > 0) {
                            result = rowId;
                        }
                    }
                } else if (result > 0) {
                    result = (long) 0;
                }

                if (callback != null) {
                    callback.onResult(result);
                }
            }
        };

        // The callback runs on the executor's thread, not the caller's.
        DbExecutor e = getExecutor(uri);
        e.execute(task);
    }

    /**
     * Runs synchronously on the caller's thread and returns null, after onError, when the query
     * throws.
     */
    public Cursor query2(Uri uri, String[] projection, String selection,
                         String[] selectionArgs, String sortOrder) {
        if (uri == null) {
            AppLogger.debug("uri==null,syncQuery");
        }


        final int match = uriMatcher.match(uri);
        // Only bare table URIs pass here; a row URI or an unregistered table throws
        // IllegalArgumentException.
        if (match == UriMatcher.NO_MATCH) {
            AppLogger.info("querying unknown URI: %s", uri);
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SelectionBuilder builder = selectionFor(uri, selection, selectionArgs);
        final String table = tableName(uri);
        Cursor c = null;
        try {
            // Goes through DbHelper.getReadableDatabase, which hands back its cached read-only
            // handle once one is open.
            c = dbHelper.getReadableDatabase().query(table, projection,
                    builder.getSelection(), builder.getArgs(), null, null,
                    sortOrder);
        } catch (Exception e) {
            AppLogger.error(e, "");
            onError(e);
            return null;
        }

        return c;
    }

    /**
     * Runs synchronously. It returns the row id from SQLiteDatabase.insert, which is -1 when
     * SQLite rejects the row, and 0 when an exception is thrown.
     */
    public long insert2(Uri uri, ContentValues values) {
        if (uri == null) {
            AppLogger.debug("uri==null,insert");
        }

        final long result;
        // Only the table name is taken from the URI; a row segment plays no part in an insert.
        final String table = tableName(uri);
        try {
            result = dbHelper.getWritableDatabase().insert(table, null, values);
        } catch (Exception e) {
            AppLogger.error(e, "");
            onError(e);
            return 0;
        }

        return result;
    }

    /**
     * Deletes asynchronously; the callback gets the number of rows removed and is not called when
     * the delete fails.
     */
    public void delete2(final Uri uri, final String selection,
                        final String[] selectionArgs, final ResultCallback<Integer> callback) {
        if (uri == null) {
            AppLogger.debug("uri==null,delete");
        }
        DbTask task = new DbTask() {
            @Override
            public void run() {
                final String table = tableName(uri);
                // A row URI such as user/5 adds _id = ? to the caller's selection, so only that
                // row can be removed.
                SelectionBuilder builder = selectionFor(uri, selection, selectionArgs);
                try {
                    int count = dbHelper.getWritableDatabase().delete(table,
                            builder.getSelection(), builder.getArgs());
                    if (callback != null) {
                        callback.onResult(count);
                    }
                } catch (Throwable e) {
                    AppLogger.error(e, "");
                    onError(e);
                    return;
                }
            }
        };

        DbExecutor e = getExecutor(uri);
        e.execute(task);
    }

    /**
     * Hook called after logging for every failure caught in this class, on the executor thread for
     * update and delete2. It does nothing by default.
     */
    public void onError(Throwable e) {
    }

    public final String tableName(Uri uri) {
        String result = "";
        if (uri != null) {
            AppLogger.debug("uri=" + uri.toString());
            List<String> segments = uri.getPathSegments();
            if (segments != null) {
                result = segments.get(0);
            }
        } else {
            AppLogger.debug("uri=null" + toString());
        }

        return result;
    }

    /**
     * Returns the second path segment as the row id, or "" when the path has fewer than two
     * segments.
     */
    public final String rowId(Uri uri) {
        List<String> paths = uri.getPathSegments();
        if (paths != null && paths.size() > 1) {
            return uri.getPathSegments().get(1);
        }
        return "";
    }

    /**
     * ANDs the caller's selection with _id = ? when the URI names a row. For selection "age > ?"
     * with {"18"} on user/5, the result is "(age > ?) AND (_id = ?)" with args {"18", "5"}.
     */
    public final SelectionBuilder selectionFor(Uri uri, String selection,
                                          String[] selectionArgs) {
        SelectionBuilder builder = new SelectionBuilder();
        builder.where(selection, selectionArgs);
        String id = rowId(uri);
        if (!TextUtils.isEmpty(id)) {
            builder.where("_id = ?", id);
        }
        return builder;
    }

    /**
     * Passes only the new version to each registered table, in registration order.
     */
    public void onUpgradeTables(SQLiteDatabase db, int newVersion) {
        ArrayList<TableDefinition> localTables = getTables();
        for (TableDefinition tb : localTables) {
            tb.upgrade(db, newVersion);
        }
    }

    /**
     * Called from DbHelper.onCreate the first time the file is created, and creates each
     * registered table in order.
     */
    public void onCreateTables(SQLiteDatabase db) {
        ArrayList<TableDefinition> tables = getTables();
        for (TableDefinition tb : tables) {
            tb.create(db);
        }
    }

    /**
     * Receives both versions from DbHelper.onUpgrade; the subclass decides how to migrate.
     */
    public abstract void onUpgrade2(SQLiteDatabase db, int oldVersion, int newVersion);


    /**
     * Inner class so that it can reach the provider's version, its beforeAccess hook and its table
     * callbacks.
     */
    public class DbHelper extends SQLiteOpenHelper {
        /**
         * A separate read-only handle, cached after the first getReadableDatabase and cleared by
         * close.
         */
        public SQLiteDatabase readOnlyDb = null;
        public String dbName = "";

        public DbHelper(Context context, String name) {
            super(context, name, null, getDatabaseVersion());
            dbName = name;
        }

        @Override
        public synchronized void close() {
            // super.close only closes the helper's own writable handle, so the cached read-only
            // handle is closed here and set to null so the next read reopens it.
            super.close();
            if (readOnlyDb != null && readOnlyDb.isOpen()) {
                readOnlyDb.close();
            }
            readOnlyDb = null;
        }

        @Override
        public synchronized SQLiteDatabase getReadableDatabase() {
            beforeAccess();
            SQLiteDatabase db = readOnlyDb;
            if (db != null) {
                return db;
            }
            try {
                // Opening for writing first lets SQLiteOpenHelper run onCreate or onUpgrade. If
                // that fails, the read-only open below may still succeed on an existing file.
                getWritableDatabase();
            } catch (SQLiteException e) {
                AppLogger.warn(e, "DatabaseHelper Couldn't open " + dbName + " for writing (will try read-only):");
            }

            final String path = AppContext.getContext()
                    .getDatabasePath(dbName).getPath();
            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            // A read-only handle cannot be upgraded, so any version other than getDatabaseVersion is
            // refused.
            if (db.getVersion() != getDatabaseVersion()) {
                final int version = db.getVersion();
                db.close();
                throw new SQLiteException("Can't upgrade read-only database from version " +
                        version + " to " + getDatabaseVersion() + ": " + path);
            }
            readOnlyDb = db;

            // openDatabase bypasses the helper, so onOpen is invoked by hand.
            onOpen(db);
            return readOnlyDb;
        }


        @Override
        public synchronized SQLiteDatabase getWritableDatabase() {
            // Runs the subclass hook before every writable access, including the one made from
            // getReadableDatabase.
            beforeAccess();
            return super.getWritableDatabase();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            AppLogger.info("create the new database...");
            onCreateTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            AppLogger.info("update the database...oldVersion=%d,newVersion=%d", oldVersion, newVersion);
            onUpgrade2(db, oldVersion, newVersion);
        }
    }

    /**
     * Created lazily by getExecutor.
     */
    public ConcurrentHashMap<String, DbExecutor> executors;
    /**
     * Built once in the constructor from the registered tables.
     */
    public android.content.UriMatcher uriMatcher;
}
