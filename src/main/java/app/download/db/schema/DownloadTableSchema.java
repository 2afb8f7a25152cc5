/*
 * Defines the download table: its name, the full column set created for a fresh database, and the
 * column additions needed when upgrading older ones. A new database gets every column at once,
 * including auto_install and wifi_download. Existing databases gain those two columns through
 * onUpgrade, from version 1 and from version 2.
 */
package app.download.db.schema;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.db.table.TableDefinition;
import app.core.util.ErrorUtils;

import common.log.AppLogger;

public class DownloadTableSchema extends TableDefinition {
    @Override
    public String getTableName() {
        return "download";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        // A column added here must also be added by an onUpgrade step, or databases created at an
        // older version will lack it.
        builder.append("CREATE TABLE IF NOT EXISTS ").append(this.tableName).append("(")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("packagename TEXT, ")
                .append("url TEXT, ")
                .append("path TEXT, ")
                .append("mimetype TEXT, ")
                .append("visibility INTEGER, ")
                .append("status INTEGER, ")
                .append("lastmod BIGINT, ")
                .append("total_bytes INTEGER DEFAULT -1, ")
                .append("current_bytes INTEGER DEFAULT 0, ")
                .append("etag TEXT, ")
                .append("md5 TEXT, ")
                .append("iconUrl TEXT, ")
                .append("title TEXT, ")
                .append("description TEXT, ")
                .append("patch INTEGER, ")
                .append("source INTEGER, ")
                .append("createdate BIGINT, ")
                .append("stat_source INTEGER,")
                .append("stat_flag TEXT,")
                .append("extra TEXT,")
                .append("host TEXT,")
                .append("priority INTEGER DEFAULT 0,")
                .append("storage INTEGER DEFAULT 1,")
                .append("auto_install INTEGER ,")
                .append("wifi_download INTEGER DEFAULT 0")
                .append(");");
        try {
            // The statement is built once and run as a single execSQL call; IF NOT EXISTS makes it
            // harmless when the table already exists.
            db.execSQL(builder.toString());
        } catch (SQLException e) {
            AppLogger.warn("couldn\'t create table " + this.tableName);
            ErrorUtils.report(e);
            throw null;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int version) {
        super.onUpgrade(db, version);
        // version is the version being upgraded from, and each step adds exactly one column, so a
        // database at 1 runs the version 1 step and then the version 2 step.
        if (version == 1) {
            db.beginTransaction();
            // Each step runs in its own transaction. An exception is logged, and endTransaction
            // then rolls back because setTransactionSuccessful was not reached; the upgrade
            // carries on without rethrowing.
            try {
                db.execSQL("ALTER TABLE download ADD auto_install INTEGER ");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                AppLogger.error(e);
            } finally {
                db.endTransaction();
            }
        } else if (version == 2) {
            db.beginTransaction();
            try {
                // Same pattern as the version 1 step; the default 0 gives existing rows a
                // wifi_download value of 0.
                db.execSQL("ALTER TABLE download ADD wifi_download INTEGER DEFAULT 0 ");
                db.setTransactionSuccessful();
            } catch (Exception e) {
                AppLogger.error(e);
            } finally {
                db.endTransaction();
            }
        }
    }
}
