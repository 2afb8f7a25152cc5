/*
 * Contract for reading and writing preference items, implemented by PrefStore.
 */
package app.prefs;

public interface PrefStoreApi {
    void set(PrefItem item, Object v);

    <T> T get(PrefItem item);

    @Deprecated
    void putLegacy(ValueType type, String key, Object v);
}
