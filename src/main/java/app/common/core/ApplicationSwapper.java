package app.common.core;

import app.network2.ApiServiceFactory;

/**
 * Gives the engine the hosts of the app's own servers.
 */
public final class ApplicationSwapper {

    private static final ApplicationSwapper INSTANCE = new ApplicationSwapper();

    private final StringResolver stringResolver = new StringResolver();

    private ApplicationSwapper() {
    }

    public static ApplicationSwapper getInstance() {
        return INSTANCE;
    }

    public StringResolver getStringResolver() {
        return stringResolver;
    }

    /**
     * Host URLs by kind; every kind is served by the app's API server, given without the trailing
     * '/'.
     */
    public static class StringResolver {
        public String getHostUrl(int kind) {
            String base = ApiServiceFactory.getBaseUrl();
            return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        }
    }
}
