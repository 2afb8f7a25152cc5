/*
 * Id supplier returning the event tracker from the session info held by ServiceRegistry.
 */
package app.prefs;

import app.service.ServiceRegistry;

public final class PrimaryIdProvider implements ConfigKey.IdSupplier {
    @Override
    public Object getId() {
        return ServiceRegistry.getInstance().getSessionInfo().getEventTracker();
    }
}
