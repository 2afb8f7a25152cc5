/*
 * Cursor reader that subclasses also fill from JSON; compose returns null unless overridden.
 */
package f.h.cursor;

import org.json.JSONObject;

public abstract class JsonRecord extends CursorReader{
	
	public JSONObject compose() {
		return null;
	}
	
	public abstract void parse(JSONObject json);

}
