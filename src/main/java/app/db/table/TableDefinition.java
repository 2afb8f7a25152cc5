package app.db.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * One table of a BaseDbProvider database: its name, how it is created and how it is upgraded.
 */
public abstract class TableDefinition {

    public String tableName;

    public TableDefinition() {
        tableName = getTableName();
    }

    public abstract String getTableName();

    public abstract void onCreate(SQLiteDatabase db);

    public void onUpgrade(SQLiteDatabase db, int version) {
    }

    public final void create(SQLiteDatabase db) {
        onCreate(db);
    }

    public final void upgrade(SQLiteDatabase db, int version) {
        onUpgrade(db, version);
    }
}
