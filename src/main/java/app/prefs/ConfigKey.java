package app.prefs;

import android.text.TextUtils;

/**
 * The app's general preference keys. UNIQUEID starts from the first id its suppliers give and is
 * passed through BestUniqueIdFilter on every read.
 */
public enum ConfigKey implements PrefItem, ValueFilter {
    APP_UDID("app_udid", ValueType.String, ""),
    AUTH_USER_ID("auth_user_id", ValueType.String, ""),
    DEVICE_NAME("device_name", ValueType.String, ""),
    HTTP_ENVIRONMENT("http_environment", ValueType.String, ""),
    IS_BEST_UNIQUEID("is_best_uniqueid", ValueType.Boolean, false),
    IS_PREVIEW_MODE("is_preview_mode", ValueType.Boolean, false),
    IS_REPORT_ERROR_LOG("is_report_error_log", ValueType.Boolean, false),
    UNIQUEID("uniqueid", ValueType.String, null);

    /**
     * Gives one candidate device id.
     */
    public interface IdSupplier {
        Object getId();
    }

    public final String key;
    public final ValueType valueType;
    public final Object defaultValue;

    ConfigKey(String key, ValueType valueType, Object defaultValue) {
        this.key = key;
        this.valueType = valueType;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public ValueType getValueType() {
        return valueType;
    }

    @Override
    public Object getDefaultValue() {
        if (this == UNIQUEID) {
            IdSupplier[] suppliers = {new PrimaryIdProvider(), new TertiaryIdProvider(), new LegacyIdProvider(),
                    new AltIdProvider(), new FallbackIdProvider(), new SecondaryIdProvider()};
            for (IdSupplier supplier : suppliers) {
                Object id = supplier.getId();
                if (id != null && !TextUtils.isEmpty(id.toString())) {
                    return id.toString();
                }
            }
        }
        return defaultValue;
    }

    @Override
    public Object onGetValue(Object ret) {
        if (this == UNIQUEID) {
            return new BestUniqueIdFilter().onGetValue(ret);
        }
        return ret;
    }
}
