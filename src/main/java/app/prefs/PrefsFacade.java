/*
 * Static entry point to the preference store. A static block registers a factory under the name
 * "config" in ObjectRegistry. Each call looks that object up again with the app context and
 * forwards to it.
 */
package app.prefs;

import android.content.Context;

import f.h.registry.ObjectRegistry;
import f.h.registry.factory.ObjectFactory;
import app.util.AppContext;

public class PrefsFacade {

    static {
        ObjectRegistry.register("config", new ObjectFactory<PrefStoreApi>() {
            @Override
            public PrefStoreApi create(Context appContext) {
                // The factory hands back the PrefStore singleton.
                return PrefStore.getInstance(appContext);
            }
        });
    }

    public static void set(PrefItem item, Object v) {
        ((PrefStoreApi) ObjectRegistry.getInstance(AppContext.getContext(), "config")).set(item, v);
    }

    public static <T> T get(PrefItem item) {
        return ((PrefStoreApi) ObjectRegistry.getInstance(AppContext.getContext(), "config")).get(item);
    }

    @Deprecated
    public static void putLegacy(ValueType type, String key, Object v) {
        ((PrefStoreApi) ObjectRegistry.getInstance(AppContext.getContext(), "config")).putLegacy(type, key, v);
    }
}
