/*
 * Declares a type whose constructor accepts a host and port, with an empty body.
 */
package app.network;

public class HostProbe {

    public HostProbe(String host, int port) {

    }
}
