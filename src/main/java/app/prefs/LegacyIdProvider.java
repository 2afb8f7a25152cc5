/*
 * Id supplier that returns DeviceInfoUtils.getImei as the id.
 */
package app.prefs;

import app.util.DeviceInfoUtils;

public final class LegacyIdProvider implements ConfigKey.IdSupplier {
    @Override
    public Object getId() {
        return DeviceInfoUtils.getImei();
    }
}
