/*
 * Describes one preference by its key, its value type and its default value.
 */
package app.prefs;

public interface PrefItem {
    String getKey();
    ValueType getValueType();
    Object getDefaultValue();
}
