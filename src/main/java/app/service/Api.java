package app.service;

/**
 * An API of Google Play services, as a client sees it.
 */
public final class Api {

    /**
     * What a service needs: whether it needs Google Play services, and from which version (the
     * availability code that is checked).
     */
    public static class ServiceInfo {
        private final boolean needsServices;
        private final int minVersion;

        public ServiceInfo(boolean needsServices, int minVersion) {
            this.needsServices = needsServices;
            this.minVersion = minVersion;
        }

        public boolean hasErrorCode() {
            return needsServices;
        }

        public int getErrorCode() {
            return minVersion;
        }
    }
}
