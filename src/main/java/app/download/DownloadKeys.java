package app.download;

import app.prefs.PrefItem;
import app.prefs.ValueType;

/**
 * The download engine's preference keys, read and written through PrefsFacade.
 */
public enum DownloadKeys implements PrefItem {
    IS_WIFI_DOWNLOAD("is_wifi_download", ValueType.Boolean, false),
    IS_PACKAGE_AUTOCLEAR("is_package_autoclear", ValueType.Boolean, false),
    IS_OPEN_ROOT_INSTALL("is_open_root_install", ValueType.Boolean, false),
    ROOT_INSTALL_LOCATION_INDEX("root_install_location_index", ValueType.Integer, 0),
    DOWNLOAD_TASK_MIGRATE("download_task_migrate", ValueType.Boolean, false),
    DOWNLOAD_FILE_MD5_ERROR("download_file_md5_error", ValueType.Boolean, false),
    DOWNLOAD_ENABLE_PIECE_VERIFY("download_enable_piece_verify", ValueType.Boolean, false),
    DOWNLOAD_ENABLE_HTTP_DNS("download_enable_http_dns", ValueType.Boolean, false),
    DOWNLOAD_HTTPDNS_TIMEOUT("download_httpdns_timeout", ValueType.Integer, 3000),
    DOWNLOAD_HTTPDNS_TTL("download_httpdns_ttl", ValueType.Integer, 600),
    DOWNLOAD_INSTALL_RECORD("download_install_record", ValueType.Array, null),
    DOWNLOAD_LOAD_PLUGIN_PATH("download_load_plugin_path", ValueType.String, ""),
    DOWNLOAD_LOAD_PLUGIN_VERSION("download_load_plugin_version", ValueType.Integer, 0),
    DOWNLOAD_SPEED_THRESHOLD("download_speed_threshold", ValueType.Integer, 0),
    DOWNLOAD_TR_TEMPLATE("download_tr_template", ValueType.String, ""),
    KIDNAP_DO_KIND("kidnap_do_kind", ValueType.Integer, 0),
    SHOW_TOAST_WHEN_INSTALL_INTERCEPTED("show_toast_when_install_intercepted", ValueType.Boolean, false),
    APP_DISPLAY_VERSION("app_display_version", ValueType.String, ""),
    DOWNLOAD_ENABLE_BAK_HOST("download_enable_bak_host", ValueType.Boolean, false),
    UPLOAD_LOG_WHEN_FINISH("upload_log_when_finish", ValueType.Boolean, false);

    public final String key;
    public final ValueType valueType;
    public final Object defaultValue;

    DownloadKeys(String key, ValueType valueType, Object defaultValue) {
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
        return defaultValue;
    }
}
