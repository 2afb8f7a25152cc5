/*
 * Kinds of values PrefStore can read and write; Array is stored as one joined string.
 */
package app.prefs;

public enum ValueType {
    Boolean,
    Integer,
    String,
    Long,
    Float,
    Array,
}
