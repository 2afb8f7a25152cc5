/*
 * Base for objects filled from a database Cursor, with helpers that read the current row by column
 * name; subclasses report whether they hold data and clear it.
 */
package f.h.cursor;

import android.database.Cursor;

public abstract class CursorReader {
	
	public CursorReader() {
		
	}
	
	public void parseCursor(Cursor cursor) {
		// do nothing
	}
	
	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException when the column is absent, and each
	 * helper below behaves the same way.
	 */
	public boolean getBoolean(Cursor cursor, String key) {
		// Only a stored 1 yields true; 0, 2 or -1 all yield false.
		return Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(key))) == 1;
	}
	
	public String getString(Cursor cursor, String key) {
		return cursor.getString(cursor.getColumnIndexOrThrow(key));
	}
	
	public int getInt(Cursor cursor, String key) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(key));
	}
	
	public long getLong(Cursor cursor, String key) {
		return cursor.getLong(cursor.getColumnIndexOrThrow(key));
	}
	
	public abstract boolean isEmpty();
	public abstract void clear();
	

}
