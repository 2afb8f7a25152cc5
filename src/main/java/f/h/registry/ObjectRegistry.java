/*
 * Process-wide registry that maps a string key to a factory and to a lazily created instance.
 * getInstance returns the cached instance, or else creates one through the key's factory and
 * caches it. register swaps in a new factory and drops the cached instance, so the next lookup
 * builds afresh. Both methods lock on the class, so two callers asking for the same uncached key
 * do not both run the factory.
 */
package f.h.registry;

import android.content.Context;

import f.h.registry.factory.ObjectFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("unused")
public class ObjectRegistry {

    public static final Map<String, ObjectFactory<?>> factories = new ConcurrentHashMap<>();
    public static final Map<String, Object> instances = new ConcurrentHashMap<>();


    @SuppressWarnings("unchecked")
    public static synchronized <T> T getInstance(Context appContext, String type) {
        Object instance = instances.get(type);
        if (null != instance) {
            return (T) instance;
        }
        ObjectFactory<?> objectFactory = factories.get(type);
        // An unregistered key returns null and caches nothing.
        if(null == objectFactory){
            return null;
        }
        // ConcurrentHashMap rejects null values, so a factory that returns null makes the put
        // below throw NullPointerException.
        instance = objectFactory.create(appContext);
        instances.put(type, instance);
        return (T) instance;
    }

    public static synchronized void register(String type, ObjectFactory<?> factory) {
        factories.put(type, factory);
        instances.remove(type);
    }
}
