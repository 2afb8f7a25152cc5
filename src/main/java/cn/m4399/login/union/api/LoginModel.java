package cn.m4399.login.union.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Base model holding the extra arguments of a login.
 * <p/>
 * Do not use this class directly.
 */
public class LoginModel {

    /**
     * The getter returns this live map, so changes made outside also change the model.
     */
    public final Map<String, String> extraArg = new HashMap<>();

    /**
     * A repeated key replaces the earlier value.
     */
    public LoginModel extraArg(String key, String value) {
        extraArg.put(key, value);
        return this;
    }

    /**
     * Merges into the existing entries and overwrites keys already present. A null map throws.
     */
    public LoginModel extraArg(Map<String, String> extraArg) {
        this.extraArg.putAll(extraArg);
        return this;
    }

    public Map<String, String> extraArg() {
        return extraArg;
    }
}
