/*
 * Pairs a host name with a port, and equals and hashCode compare both fields. Since both fields
 * are public and mutable, they must not change while an instance is used as a hash key.
 */
package unnamed;

import java.util.Objects;

public final class HostPort
{
    public String host;
    public int port;
    
    public HostPort(final String host, final int port) {
        this.host = host;
        this.port = port;
    }
    
    public String getHost() {
        return this.host;
    }
    
    public int getPort() {
        return this.port;
    }
    
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (this.getClass() != o.getClass()) {
            return false;
        }
        final HostPort hostPort = (HostPort)o;
        // Two null hosts count as equal.
        if (!Objects.equals(this.host, hostPort.host)) {
            return false;
        }
        if (this.port != hostPort.port) {
            return false;
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        final String host = this.host;
        // For example, a null host with port 80 gives (31 + 0) * 31 + 80 = 1041.
        return (31 + ((host == null) ? 0 : host.hashCode())) * 31 + this.port;
    }
    
    @Override
    public String toString() {
        return "HostPort [host=" + this.host + ", port=" + this.port + "]";
    }
}
