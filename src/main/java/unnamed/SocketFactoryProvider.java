package unnamed;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * The factory of the sockets of the CFH trading link: TLS sockets of the platform's default SSL
 * context.
 */
public final class SocketFactoryProvider {

    private SocketFactoryProvider() {
    }

    public static SocketFactory getSocketFactory() {
        return SSLSocketFactory.getDefault();
    }
}
