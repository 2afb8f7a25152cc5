/*
 * Builds an object from a Context; ObjectRegistry calls it once for each uncached key.
 */
package f.h.registry.factory;

import android.content.Context;

@SuppressWarnings("unused")
public interface ObjectFactory<T> {
    T create(Context context);
}
