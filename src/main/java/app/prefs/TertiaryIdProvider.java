/*
 * Id supplier that returns DeviceInfoUtils.getDeviceId as the id.
 */
package app.prefs;

import app.util.DeviceInfoUtils;

public final class TertiaryIdProvider implements ConfigKey.IdSupplier {
    @Override
    public Object getId() {
        return DeviceInfoUtils.getDeviceId();
    }
}
