/*
 * Id supplier that returns the value of DeviceInfoUtils.getMacAddress2 as the id.
 */
package app.prefs;

import app.util.DeviceInfoUtils;

public final class AltIdProvider implements ConfigKey.IdSupplier {
    @Override
    public Object getId() {
        return DeviceInfoUtils.getMacAddress2();
    }
}
