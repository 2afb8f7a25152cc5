/*
 * Hook an item can implement to transform the value that PrefStore.get returns.
 */
package app.prefs;

public interface ValueFilter {
    Object onGetValue(Object ret);
}
