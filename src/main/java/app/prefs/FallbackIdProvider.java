/*
 * Id supplier that returns DeviceInfoUtils.getAndroidId as the id.
 */
package app.prefs;

import app.util.DeviceInfoUtils;

public final class FallbackIdProvider implements ConfigKey.IdSupplier {
    @Override
    public Object getId() {
        return DeviceInfoUtils.getAndroidId();
    }
}
